package app.hotspot.tasks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.ProfileSetupActivity;
import com.google.android.material.chip.Chip;

/**
 * The type of target depends on is: 0 needs a ProfileSetupActivity, and any other value a Chip. A
 * mismatch fails with ClassCastException on the first toggle.
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    @NonNull public final KeyEvent.Callback target;
    public final int is;

    public ToggleCheckListener(@NonNull KeyEvent.Callback newT, int is) {
        target = newT;
        this.is = is;
    }

    @Override   // 0: activa los campos de la actividad; otro: reenvía al listener del Chip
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
                    CompoundButton.OnCheckedChangeListener listener = ((Chip) target).i;
                    // With no listener in the Chip's field i, the change is simply dropped.
                    if (listener != null) {
                        listener.onCheckedChanged(buttonView, isChecked);
                    }
            }
    }
}
