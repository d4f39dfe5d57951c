/*
 * Reports an exception on a ProfileSetupActivity with a toast that appends error.getMessage(),
 * which prints as "null" when the exception has no message. ProfileCheckTask posts it to the UI
 * thread with action 1.
 */
package app.hotspot.tasks;

import android.widget.Toast;

import com.evsavia.HotSpotKey.ProfileSetupActivity;

public final class ErrorToastTask implements Runnable {
    public final Exception error; public final ProfileSetupActivity activity;
    public final int action;

    public ErrorToastTask(ProfileSetupActivity activity, Exception error, int action) {
        this.action = action;
        this.error = error;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Action 0 also dismisses the progress dialog and uses a long toast. Every other value
        // leaves the dialog open and shows a short toast.
        switch (action) {
            case 0:
                activity.progressDialog.dismiss();
                Toast.makeText(activity,
                        "Error inesperado: " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(activity,
                        "Error al verificar perfiles: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
        }
    }
}
