/*
 * Handles two unrelated outcomes on the UI thread, chosen by type, and casts target and payload to
 * different classes in each branch. Type 0 treats target as a ConnectionCallback and payload as an
 * error message. It closes the login dialog and re-enables the connect button, and for a manual
 * attempt it shows the error and clears stored credentials when the text looks like an
 * authentication failure. Any other type treats target as a PinGenerationActivity, the boolean as
 * the reconnect result and payload as the Runnable to run on success.
 */
package app.hotspot.tasks;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.evsavia.HotSpotKey.LoginActivity;
import com.evsavia.HotSpotKey.PinGenerationActivity;

// ─── Clase para manejar el fallo de conexion y el resultado de la reconexion ─────────────────
public final class ConnectionResultTask implements Runnable {
    public final int type;
    public final Object payload;
    public final boolean isAutoLoginAttempt;

    public final Object target;


    public ConnectionResultTask(int type, Object target, Object payload, boolean isAutoLoginAttempt) {
        this.type = type;
        this.target = target;
        this.isAutoLoginAttempt = isAutoLoginAttempt;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Here the boolean field means "reconnection succeeded", not auto-login. A target or
            // payload of the wrong class fails with ClassCastException.
            default:
                PinGenerationActivity pinGenerationActivity = (PinGenerationActivity) this.target;
                boolean reconnected = this.isAutoLoginAttempt;
                Runnable onReconnected = (Runnable) this.payload;

                if (pinGenerationActivity.progressDialog.isShowing()) {
                    pinGenerationActivity.progressDialog.dismiss();
                }

                if (reconnected) {
                    Toast.makeText(pinGenerationActivity, "✅ Reconexión exitosa.", Toast.LENGTH_SHORT).show();
                    // The continuation runs right here on the UI thread, after the dialog is
                    // closed.
                    onReconnected.run();
                } else {
                    Toast.makeText(pinGenerationActivity, "⚠️ No se pudo reconectar a MikroTik.", Toast.LENGTH_LONG).show();
                    // Step 14 blanks the summary texts and empties the profile list, so stale data
                    // is not shown while disconnected.
                    pinGenerationActivity.runOnUiThread(new PinScreenUpdateTask(pinGenerationActivity, 14));
                }
                break;

            case 0:
                ConnectionCallback connectionCallback = (ConnectionCallback) this.target;
                boolean attemptAutomatic = this.isAutoLoginAttempt;
                String errorMessage = (String) this.payload;

                Log.d("LoginActivity", "ConnectionCallback: onConnectionFailure - runOnUiThread.");

                LoginActivity loginActivity = connectionCallback.activity;
                if (loginActivity.progressDialog.isShowing()) {
                    loginActivity.progressDialog.dismiss();
                }
                loginActivity.connectButton.setEnabled(true);

                // An automatic attempt only logs the failure, so stored credentials survive a
                // failed auto-login.
                if (!attemptAutomatic) {
                    Log.e("LoginActivity", "onConnectionFailure: " + errorMessage);
                    Toast.makeText(loginActivity, "Fallo al conectar: " + errorMessage, Toast.LENGTH_LONG).show();

                    // Si es un error de autenticación, limpiar credenciales
                    if (errorMessage.toLowerCase().contains("login") || errorMessage.toLowerCase().contains("password") || errorMessage.toLowerCase().contains("authentication")) {
                        // The test lowercases the message before a substring match. For example,
                        // "Invalid LOGIN" matches, and so does any message containing "password".
                        Log.w("LoginActivity", "Error de autenticación, limpiando credenciales");
                        SharedPreferences.Editor editor = loginActivity.credentialsPrefs.edit();
                        editor.remove("password");
                        editor.apply();

                        // Overwrites the saved values with empty strings and 8728, then reloads
                        // the form so its fields show what was just saved.
                        loginActivity.app.saveCredentials("", "", 8728, "");
                        loginActivity.loadSavedCredentials();
                    }
                } else {
                    Log.e("LoginActivity", "Conexión automática fallida: " + errorMessage);
                }
                break;

        }
    }
}
