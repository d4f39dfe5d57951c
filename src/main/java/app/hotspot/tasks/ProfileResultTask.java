/*
 * Reports the outcome of creating a profile on a ProfileSetupActivity by dismissing its progress
 * dialog and showing a long toast. msg holds the profile name for action 0 and for other values,
 * but the complete message text for action 1. Only action 0 marks profile setup complete in
 * HotSpotApp, and the screen stays open afterwards.
 */
package app.hotspot.tasks;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.HotSpotApp;
import com.evsavia.HotSpotKey.ProfileSetupActivity;

public final class ProfileResultTask implements Runnable {
    private static final String TAG = "ProfileSetupActivity";
    @NonNull public final String msg;
    @NonNull public final ProfileSetupActivity activity;
    public final int action;

    public ProfileResultTask(@NonNull ProfileSetupActivity activity, @NonNull String msg, int action) {
        this.action = action;
        this.activity = activity;
        this.msg = msg;
    }

    // 0: perfil creado, 1: mensaje de error, otro: el perfil ya existe
    @Override
    public final void run() {
        switch (action) {
            // Every branch dismisses the dialog first, so progressDialog must be non-null when the
            // task runs. The toasts require the UI thread.
            case 0: activity.progressDialog.dismiss();
                Toast.makeText(activity, "Perfil '" + msg + "' creado exitosamente.", Toast.LENGTH_LONG).show();
                ((HotSpotApp) activity.getApplication()).setProfileSetupComplete(true);
                Log.d(TAG, "createHotspotProfile: Perfil creado. No se redirige automáticamente.");
                break;
            case 1: activity.progressDialog.dismiss();
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                break;
            default:
                activity.progressDialog.dismiss();
                Toast.makeText(activity, "El perfil '" + msg + "' ya existe.", Toast.LENGTH_LONG).show();
        }
    }
}
