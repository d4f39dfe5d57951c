/*
 * Shows a non-API exception on the hotspot setup screen as a long toast, with the action choosing
 * how much screen state it restores. HotspotSetupRunnable posts action 1 through runOnUiThread
 * when loading interfaces fails.
 */
package app.hotspot.tasks;

import android.widget.Toast;

import com.evsavia.HotSpotKey.HotspotSetupActivity;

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
        switch (this.action) {
            // Action 0 closes the dialog and re-enables saving; action 1 only closes the dialog.
            case 0:
                this.activity.progressDialog.dismiss();
                this.activity.saveButton.setEnabled(true);
                Toast.makeText(this.activity, "Error general: " + this.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            case 1:
                this.activity.progressDialog.dismiss();
                Toast.makeText(this.activity, "Error: " + this.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            // Any other action leaves the progress dialog and save button untouched and only shows
            // a warning.
            default:
                Toast.makeText(this.activity, "Advertencia: " + this.error.getMessage() + ". La app podría bloquearse.", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
