package app.hotspot.tasks;

import android.util.Log;

import com.evsavia.HotSpotKey.ProfileSetupActivity;

/**
 * Only logs that the profile state was refreshed. It never navigates.
 */
public final class ProfileStateRefresher implements Runnable {

    @Override
    public final void run() {
        String str;
        int i = ProfileSetupActivity.DEFAULT_VALUE;
        str = "ProfileSetupActivity";
        Log.d(str, "checkAndRefreshProfileExistenceState: Estado de perfiles personalizados actualizado. No se redirige automáticamente.");
    }
}
