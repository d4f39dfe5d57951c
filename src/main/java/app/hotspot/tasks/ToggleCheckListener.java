package app.hotspot.tasks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.ProfileSetupActivity;

/**
 * The type of target depends on is: 0 needs a ProfileSetupActivity, and a mismatch fails with
 * ClassCastException on the first toggle. Any other value does nothing.
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    @NonNull public final KeyEvent.Callback target;
    public final int is;

    public ToggleCheckListener(@NonNull KeyEvent.Callback newT, int is) {
        target = newT;
        this.is = is;
    }

    @Override   // 0: activa los campos de la actividad; otro: nada, el Chip avisa a su propio listener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (is) {
                case 0:
                    ProfileSetupActivity at = (ProfileSetupActivity) target;
                    at.nameInput.setEnabled(isChecked);
                    at.priceInput.setEnabled(isChecked);

                    if (!isChecked) {
                        // Unchecking also clears both fields, so no stale text remains when they
                        // are enabled again.
                        at.nameInput.setText("");
                        at.priceInput.setText("");
                    }
                    break;
                default:
                    // The Chip keeps its internal checked listener private and calls it from
                    // setChecked itself, so nothing is forwarded from here.
                    break;
            }
    }
}
