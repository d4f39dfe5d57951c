package app.hotspot.tasks;

import android.util.Log;
import android.widget.Toast;

import com.evsavia.HotSpotKey.LoginActivity;

// ─── Clase para saber la exitos de la conexion a MikroTik y se guarda la informacion ──────────
public final class ConnectionSuccessTask implements Runnable {
    public final boolean isAutoLoginAttempt;
    public final String ipCloud;
    public final String username;
    public final String password;

    public final ConnectionCallback callback;


    public ConnectionSuccessTask(ConnectionCallback connectionCallback, boolean bl, String str, String str2, String str3) {
        this.callback = connectionCallback;
        this.isAutoLoginAttempt = bl;
        this.ipCloud = str;
        this.username = str2;
        this.password = str3;
    }

    @Override
    public final void run() {
        Log.d("LoginActivity", "ConnectionCallback: onConnectionSuccess - runOnUiThread.");

        LoginActivity LoginActivity = this.callback.activity;
        if (LoginActivity.progressDialog.isShowing()) {
            LoginActivity.progressDialog.dismiss();
        }
        LoginActivity.connectButton.setEnabled(true);

        // Automatic logins skip the toast.
        if (!this.isAutoLoginAttempt) {
            Toast.makeText(LoginActivity, "Conexión exitosa a MikroTik.", Toast.LENGTH_SHORT).show();
        }

        // The service gets these credentials only after a successful connection. They are set
        // before verifyMikrotikConfigAndNavigate runs.
        LoginActivity.connectionService.host = this.ipCloud;
        LoginActivity.connectionService.user = this.username;
        LoginActivity.connectionService.password = this.password;
        LoginActivity.verifyMikrotikConfigAndNavigate();
    }
}
