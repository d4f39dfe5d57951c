/*
 * Finishes a successful connection on the UI thread. It closes the dialog, re-enables the connect
 * button, shows a toast only for a manual attempt, copies host, user and password into the
 * connection service, and then starts the configuration check.
 */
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


    public ConnectionSuccessTask(ConnectionCallback callback, boolean isAutoLoginAttempt, String ipCloud, String username, String password) {
        this.callback = callback;
        this.isAutoLoginAttempt = isAutoLoginAttempt;
        this.ipCloud = ipCloud;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        Log.d("LoginActivity", "ConnectionCallback: onConnectionSuccess - runOnUiThread.");

        LoginActivity loginActivity = this.callback.activity;
        if (loginActivity.progressDialog.isShowing()) {
            loginActivity.progressDialog.dismiss();
        }
        loginActivity.connectButton.setEnabled(true);

        // An automatic attempt gets no success toast; it goes straight on to the check.
        if (!this.isAutoLoginAttempt) {
            Toast.makeText(loginActivity, "Conexión exitosa a MikroTik.", Toast.LENGTH_SHORT).show();
        }

        // The service gets these credentials only after a successful connection. They are set
        // before verifyMikrotikConfigAndNavigate runs.
        loginActivity.connectionService.host = this.ipCloud;
        loginActivity.connectionService.user = this.username;
        loginActivity.connectionService.password = this.password;
        // Kept after the three assignments, as the comment above requires. The port is not stored
        // because the callback never received it.
        loginActivity.verifyMikrotikConfigAndNavigate();
    }
}
