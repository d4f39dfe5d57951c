/*
 * Starts a router connection by handing host, port and credentials to the connection service's
 * asynchronous connect. A ConnectionCallback carries the same values, apart from the port, so the
 * success and failure steps can use them. The auto-login flag only travels along to that callback.
 */
package app.hotspot.tasks;

import android.util.Log;

import com.evsavia.HotSpotKey.LoginActivity;

// ─── INTENTO DE CONEXION A MIKROTIK ───────────────────────────────
public final class ConnectionAttemptTask implements Runnable {
    public final String ipCloud;
    public final boolean isAutoLoginAttempt;
    public final String username;
    public final String password;
    public final int port;

    public final LoginActivity activity;

    public ConnectionAttemptTask(LoginActivity activity, String ipCloud, int port, String username, String password, boolean isAutoLoginAttempt) {
        this.activity = activity;
        this.ipCloud = ipCloud;
        this.port = port;
        this.username = username;
        this.password = password;
        this.isAutoLoginAttempt = isAutoLoginAttempt;
    }

    @Override
    public final void run() {
        Log.d("LoginActivity", "attemptConnection: Hilo de conexión iniciado.");

        // The port goes to the service but not to the callback, so the later success step stores
        // host, user and password only.
        this.activity.connectionService.connectAsync(
                this.ipCloud,
                this.port,
                this.username,
                this.password,
                new ConnectionCallback(
                        this.activity,
                        this.isAutoLoginAttempt,
                        this.ipCloud,
                        this.username,
                        this.password
                )
        );
    }
}
