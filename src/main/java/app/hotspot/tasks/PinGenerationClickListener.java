/*
 * Handles a dialog button click for a PinGenerationActivity, choosing the behaviour from the
 * action fixed at construction. The which argument is ignored, so every button of the dialog
 * triggers the same action.
 */
package app.hotspot.tasks;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.PinGenerationActivity;

public final class PinGenerationClickListener implements DialogInterface.OnClickListener {
    @NonNull public final PinGenerationActivity activity;
    public final int action;

    public PinGenerationClickListener(@NonNull PinGenerationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    // Acción 0 genera los PINs; cualquier otra pide un perfil con límite de tiempo
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0 -> activity.generatePins();
            // Only this branch dismisses the dialog explicitly. Action 0 hands control to
            // generatePins and leaves the dialog as it is.
            default -> {
                Toast.makeText(activity, "Seleccione un perfil con límite de tiempo",
                        Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
    }
}
