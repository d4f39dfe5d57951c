/*
 * Reports a MikroTik API error on the hotspot setup screen by closing the progress dialog and
 * showing the error message in a long toast. HotspotSetupRunnable posts it through runOnUiThread
 * when loading interfaces fails.
 */
package app.hotspot.tasks;

import android.widget.Toast;

import com.evsavia.HotSpotKey.HotspotSetupActivity;

import me.legrange.mikrotik.MikrotikApiException;

public final class HotspotErrorRunnable implements Runnable {
    public final int action;
    public final HotspotSetupActivity activity;

    public HotspotErrorRunnable(HotspotSetupActivity activity, MikrotikApiException e, int action) {
        this.action = action;
        this.activity = activity;
        this.error = e;
    }

    public final MikrotikApiException error;

    @Override
    public final void run() {
        switch (this.action) {
            // Action 0 also re-enables the save button so another attempt can be made;
            // HotspotSetupRunnable posts action 1, which leaves the button as it is.
            case 0:
                this.activity.progressDialog.dismiss();
                this.activity.saveButton.setEnabled(true);
                Toast.makeText(this.activity, "Error de MikroTik: " + this.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                this.activity.progressDialog.dismiss();
                Toast.makeText(this.activity, "Error MikroTik: " + this.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
        }
    }
    
}
