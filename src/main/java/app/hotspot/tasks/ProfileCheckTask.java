/*
 * A Runnable with two roles chosen by action. Action 0 does network I/O: it lists the hotspot user
 * profiles over the activity's ApiConnection, stores in HotSpotApp whether any profile other than
 * "default" exists, and posts a ProfileStateRefresher to the UI thread. On any failure it posts an
 * ErrorToastTask with action 1 instead. Any other action dismisses the progress dialog and shows a
 * toast about the missing "hs-pool" address pool, so that branch must run on the UI thread.
 */
package app.hotspot.tasks;

import android.util.Log;
import android.widget.Toast;

import com.evsavia.HotSpotKey.HotSpotApp;
import com.evsavia.HotSpotKey.ProfileSetupActivity;

import java.util.List;
import java.util.Map;

import me.legrange.mikrotik.ApiConnection;

public final class ProfileCheckTask implements Runnable {
    private static final String TAG = "ProfileSetupActivity";
    public final ProfileSetupActivity activity;
    public final int action;

    public ProfileCheckTask(ProfileSetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The flag stays false when the list is empty, when every profile is "default", or
                // when profiles lack a name.
                boolean customUserProfilesFound = false;

                try {
                    ApiConnection conn = activity.connectionService.getConnection();
                    // A null connection is turned into an exception so it follows the same error
                    // path as a failed query.
                    if (conn == null) {
                        throw new Exception("Conexión API nula");
                    }

                    String query = "/ip/hotspot/user/profile/print";
                    Log.d(TAG, "checkAndRefreshProfileExistenceState: Ejecutando '" + query
                            + "' para verificar perfiles personalizados.");
                    List<Map<String, String>> rawProfiles = conn.execute(query);

                    if (!rawProfiles.isEmpty()) {
                        for (Map<String, String> map : rawProfiles) {
                            String name = map.get("name");
                            // The comparison ignores case, so "Default" also counts as not custom.
                            // The loop stops at the first custom name, e.g. profiles [default, 1h]
                            // set the flag on the second entry.
                            if (name != null && !name.equalsIgnoreCase("default")) {
                                customUserProfilesFound = true;
                                Log.d(TAG, "  Perfil de usuario personalizado detectado: "
                                        + name);
                                break;
                            } else {
                                Log.d(TAG,
                                        "  Perfil de usuario no considerado personalizado (es 'default'): "
                                                + name);
                            }
                        }
                    }

                    // Actualiza el estado de finalización de la configuración de perfiles
                    ((HotSpotApp) activity.getApplication())
                            .setProfileSetupComplete(customUserProfilesFound);
                    // Refresca la UI después de que la verificación de perfiles haya terminado
                    activity.runOnUiThread(new ProfileStateRefresher());

                } catch (Exception e) {
                    Log.e(TAG, "checkAndRefreshProfileExistenceState: " +
                            "Error verificando perfiles de usuario personalizados: " + e.getMessage(), e);
                    // An error raised before setProfileSetupComplete leaves the stored flag
                    // unchanged, and no refresh is posted.
                    activity.runOnUiThread(new ErrorToastTask(activity, e, 1));
                }
                break;
            default:
                // This branch dismisses the dialog and shows a Toast directly, unlike action 0,
                // which reaches the UI only through runOnUiThread.
                activity.progressDialog.dismiss();
                Toast.makeText(activity,
                        "El grupo de direcciones 'hs-pool' no existe." +
                                " Por favor, configure el Hotspot en MikroTik primero.",
                        Toast.LENGTH_LONG).show();
        }
    }
}
