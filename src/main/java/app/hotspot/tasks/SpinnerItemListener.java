/*
 * Reacts to spinner selections on three kinds of target, with the kind set at construction. On the
 * hotspot screen, a chosen interface name triggers a pool lookup. On the pin screen, the chosen
 * profile is stored on the activity. For a ListPopupWindow target, the position is passed on to
 * the popup. onNothingSelected clears the hotspot status texts, logs for the pin screen, and does
 * nothing otherwise.
 */
package app.hotspot.tasks;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evsavia.HotSpotKey.HotspotSetupActivity;
import com.evsavia.HotSpotKey.PinGenerationActivity;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * kind decides how target is cast: 0 is HotspotSetupActivity, 1 is PinGenerationActivity, and any
 * other value is ListPopupWindow. A mismatched target throws ClassCastException.
 */
public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public SpinnerItemListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                // The adapter's items must be strings or this cast fails.
                String interfaceName = (String) parent.getItemAtPosition(position);
                HotspotSetupActivity activity = (HotspotSetupActivity) this.target;
                activity.updatePoolForInterface(interfaceName);

                break;
            }

            case 1: {
                PinGenerationActivity activity = (PinGenerationActivity) this.target;
                // An out-of-range position keeps the previous selectedProfile.
                if (position >= 0 && position < activity.spinnerItems.size()) {
                    // Reads from the activity's own spinnerItems list rather than the adapter, so
                    // the two must keep the same order.
                    activity.selectedProfile = (String) activity.spinnerItems.get(position);
                    Log.d("PinGenerationActivity", "setupSpinners: Perfil seleccionado: " + activity.selectedProfile);
                }

                break;
            }

            default:
                // Show the list selection again once a real item is selected
                if (position != -1) {
                    // The drop-down list is package-private; setSelection shows its selection.
                    ((ListPopupWindow) this.target).setSelection(position);
                }

                break;
        }
    }

    private final void ignoreSelection(AdapterView parent) {
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (this.kind) {
            case 0: {
                HotspotSetupActivity activity = (HotspotSetupActivity) this.target;
                // Clears both status fields so they do not keep values from an interface that is
                // no longer selected.
                activity.ipStatusText.setText("");
                activity.poolStatusText.setText("");
                break;
            }

            case 1: {
                Log.d("PinGenerationActivity", "setupSpinners: No se seleccionó ningún perfil.");
                break;
            }

            // Kind 2, like any kind without a case here, does nothing when the selection is
            // cleared.
            case 2:
                break;

        }
    }

}
