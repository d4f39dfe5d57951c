/*
 * Decides where the login screen goes after a router connection, with the type code choosing the
 * branch. Type 1 runs off the UI thread: it lists hotspot servers and, only when one exists, user
 * profiles, stores both flags and the first server's name on the application object, and then
 * posts a NavigationTask to the UI thread. Type 0 shows the progress dialog, and any other type
 * closes it and reports a missing connection. Both of those touch views, so they have to be posted
 * to the UI thread.
 */
package app.hotspot.tasks;

import android.util.Log;
import android.widget.Toast;

import com.evsavia.HotSpotKey.LoginActivity;

import java.util.List;
import java.util.Map;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;

// ─── Clase para generar las verificaciones de configuracion correspondiente ─────────────
public final class ConfigVerifyTask implements Runnable {
    public final int type;
    public final LoginActivity activity;

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Hilo de verificación iniciado.");

                ApiConnection apiConnection = this.activity.connectionService.connection;
                if (apiConnection == null) {
                    Log.e("LoginActivity", "verifyMikrotikConfigAndNavigate: Conexión Mikrotik es nula.");
                    // Posts a copy of this task with type 2, which falls to the default branch.
                    // That way the dialog is closed and the toast is shown on the UI thread, not
                    // from this worker thread.
                    this.activity.runOnUiThread(new ConfigVerifyTask(this.activity, 2));
                    return;
                }

                try {
                    Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Ejecutando '/ip/hotspot/print'");
                    List<Map<String, String>> hotspots = apiConnection.execute("/ip/hotspot/print");
                    // Setup counts as complete when the router reports at least one hotspot
                    // server. An empty list gives false, and the stored server name is then null.
                    boolean isHotspotSetupComplete = !hotspots.isEmpty();
                    // Only the first server's name is kept, so with two servers the second is
                    // ignored.
                    String hotspotServerName = isHotspotSetupComplete ? hotspots.get(0).get("name") : null;
                    this.activity.app.setHotspotSetupComplete(isHotspotSetupComplete);
                    this.activity.app.setHotspotServerName(hotspotServerName);

                    // Hay perfiles configurados si existe alguno distinto de "default"
                    boolean isProfileSetupComplete = false;
                    if (isHotspotSetupComplete) {
                        Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Ejecutando '/ip/hotspot/user/profile/print' para verificar perfiles personalizados.");
                        for (Map<String, String> profile : apiConnection.execute("/ip/hotspot/user/profile/print")) {
                            // The null test skips rows without a name. The comparison ignores
                            // case, so "Default" does not count either. The loop stops at the
                            // first other name.
                            if (profile.get("name") != null && !profile.get("name").equalsIgnoreCase("default")) {
                                isProfileSetupComplete = true;
                                break;
                            }
                        }
                    }
                    this.activity.app.setProfileSetupComplete(isProfileSetupComplete);

                    // The flags go into the task by value; they are the same values just stored on
                    // the application object.
                    this.activity.runOnUiThread(new NavigationTask(this.activity, isHotspotSetupComplete, isProfileSetupComplete));

                } catch (MikrotikApiException e) {
                    Log.e("LoginActivity", "Error API MikroTik al verificar configuración: " + e.getMessage(), e);
                    // API errors and any other exception are posted as AppTask types 3 and 4, so
                    // the failure is handled on the UI thread.
                    this.activity.runOnUiThread(new AppTask(3, this.activity, e));
                } catch (Exception e) {
                    Log.e("LoginActivity", "Error inesperado al verificar configuración: " + e.getMessage(), e);
                    this.activity.runOnUiThread(new AppTask(4, this.activity, e));
                }
                break;

            case 0:
                if (!this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.setMessage("Verificando configuración de MikroTik...");
                    this.activity.progressDialog.show();
                }
                break;

            default:
                if (this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
                Toast.makeText(this.activity, "Error: Conexión MikroTik no disponible.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    public ConfigVerifyTask(LoginActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
