/*
 * Only writes a debug log line saying the custom profile state was refreshed and no redirect
 * happens.
 */
package app.hotspot.tasks;

import android.util.Log;

public final class ProfileStateRefresher implements Runnable {

    @Override
    public final void run() {
        Log.d("ProfileSetupActivity", "checkAndRefreshProfileExistenceState: Estado de perfiles personalizados actualizado. No se redirige automáticamente.");
    }
}
