package app.hotspot.tasks;

import android.widget.Toast;

import com.evsavia.HotSpotKey.HotspotSetupActivity;

/**
 * Shows a non-API exception. 0 is a save failure and re-enables save, 1 is a load failure, and any
 * other value only warns.
 */
public final class HotspotGeneralErrorRunnable implements Runnable {
    public final int action;
    public final HotspotSetupActivity activity;

    public HotspotGeneralErrorRunnable(HotspotSetupActivity activity, Exception e, int action) {
        this.action = action;
        this.activity = activity;
        this.error = e;
    }

    public final Exception error;

    @Override
    public final void run() {
        HotspotSetupActivity activity = this.activity;
        String str;

        switch (this.action) {
            case 0:
                activity.progressDialog.dismiss();
                activity.saveButton.setEnabled(true);
                str = "Error general: " + this.error.getMessage();
                Toast.makeText(activity, str, 1).show();
                return;
            case 1:
                this.activity.progressDialog.dismiss();
                str = "Error: " + this.error.getMessage();
                Toast.makeText(this.activity, str, 1).show();
                return;
            default:
                int i2 = HotspotSetupActivity.DEFAULT_INDEX;
                // This warning leaves the progress dialog and save button as they are.
                str = "Advertencia: " + this.error.getMessage() + ". La app podría bloquearse.";
                Toast.makeText(this.activity, str, 1).show();
                return;
        }
    }
}
