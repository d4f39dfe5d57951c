package app.hotspot.tasks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.ProfileSetupActivity;

/**
 * The type of target depends on kind: 0 needs a ProfileSetupActivity, and a mismatch fails with
 * ClassCastException on the first toggle. Any other value does nothing.
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    @NonNull public final KeyEvent.Callback target;
    public final int kind;

    public ToggleCheckListener(@NonNull KeyEvent.Callback target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override   // 0: activa los campos de la actividad; otro: nada, el Chip avisa a su propio listener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (kind) {
                case 0:
                    ProfileSetupActivity activity = (ProfileSetupActivity) target;
                    activity.nameInput.setEnabled(isChecked);
                    activity.priceInput.setEnabled(isChecked);

                    if (!isChecked) {
                        // Unchecking also clears both fields, so no stale text remains when they
                        // are enabled again.
                        activity.nameInput.setText("");
                        activity.priceInput.setText("");
                    }
                    break;
                default:
                    // The Chip keeps its internal checked listener private and calls it from
                    // setChecked itself, so nothing is forwarded from here.
                    break;
            }
    }
}
