/*
 * Applies a finished background result to an activity's views on the UI thread. AppTask kind 10
 * builds kind 5 with the profile list and a follow-up task, and builds kind 6 with the exception.
 */
package app.hotspot.tasks;

import android.widget.Toast;

import com.evsavia.HotSpotKey.HotspotSetupActivity;
import com.evsavia.HotSpotKey.PinGenerationActivity;

import java.util.List;

/**
 * UI-thread results. Kind 1 shows an interface's address and pool; kind 5 puts the loaded profile
 * names in the spinner and runs the follow-up; any other kind reports a failed profile load.
 */
public final class UiResultTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * kind comes last in the arguments but first among the fields, so check the order when
     * building one.
     */
    public UiResultTask(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                HotspotSetupActivity activity = (HotspotSetupActivity) this.target;
                activity.ipStatusText.setText((String) this.payload);
                activity.poolStatusText.setText((String) this.extra);
                return;
            }
            case 5: {
                PinGenerationActivity activity = (PinGenerationActivity) this.target;
                // clear followed by addAll replaces the list in place, and notifyDataSetChanged
                // makes the spinner show the new items.
                activity.spinnerItems.clear();
                activity.spinnerItems.addAll((List) this.payload);
                activity.spinnerAdapter.notifyDataSetChanged();
                activity.progressDialog.dismiss();
                activity.generating = false;
                ((Runnable) this.extra).run();
                return;
            }
            // Kind 6 and every other value take this branch, which clears the same state as kind 5
            // but shows the error.
            default: {
                PinGenerationActivity activity = (PinGenerationActivity) this.target;
                activity.progressDialog.dismiss();
                activity.generating = false;
                Toast.makeText(activity, "Error al cargar perfiles: " + ((Exception) this.payload).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
