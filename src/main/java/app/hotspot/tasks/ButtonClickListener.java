/*
 * Handles clicks on the PIN screen's buttons by writing the selection into the activity's shared
 * fields. selectTab keeps selectedButton and the 1-based selectedTab in step. Generate first
 * checks that a profile is chosen, then asks for confirmation through PinGenerationClickListener.
 */
package app.hotspot.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evsavia.HotSpotKey.BatchListActivity;
import com.evsavia.HotSpotKey.PinGenerationActivity;

/**
 * The PIN screen's buttons: 0 reset, 1 generate, 2 print, 3 save, 4 the six PIN-type tabs.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final PinGenerationActivity activity;
    public final int action;

    public ButtonClickListener(PinGenerationActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Reset returns to the first tab and sets pinCount back to 1.
                selectTab(this.activity.firstTabButton);
                this.activity.pinCount = 1;
                return;
            case 1:
                // An empty selectedProfile stops generation before any dialog opens.
                if (this.activity.selectedProfile.isEmpty()) {
                    Toast.makeText(this.activity, "Seleccione un perfil para generar los PINs.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirmation shows the current pinCount and profile. The positive button
                // uses PinGenerationClickListener 0 and the negative button uses 1.
                new AlertDialog.Builder(this.activity)
                        .setTitle("Generar PINs")
                        .setMessage("¿Generar " + this.activity.pinCount + " PIN(s) con el perfil " + this.activity.selectedProfile + "?")
                        .setPositiveButton("Generar", new PinGenerationClickListener(this.activity, 0))
                        .setNegativeButton("Cambiar perfil", new PinGenerationClickListener(this.activity, 1))
                        .show();
                return;
            case 4:
                // The clicked view is cast to Button, so this action must only be attached to
                // Button views.
                selectTab((Button) view);
                return;
            // Actions 2 and 3, and any other value, all open BatchListActivity.
            default:
                // Printing and saving work on stored batches, listed in BatchListActivity.
                this.activity.startActivity(new Intent(this.activity, BatchListActivity.class));
                return;
        }
    }

    /**
     * The old selection is cleared before the new one is set, so only one tab appears selected.
     */
    private void selectTab(Button tab) {
        if (activity.selectedButton != null) {
            activity.selectedButton.setSelected(false);
        }
        tab.setSelected(true);
        activity.selectedButton = tab;
        Button[] tabs = {activity.firstTabButton, activity.secondTabButton, activity.thirdTabButton,
                activity.fourthTabButton, activity.fifthTabButton, activity.sixthTabButton};
        // selectedTab is the tab's 1-based position, for example the third tab gives 3. A button
        // outside the six leaves selectedTab unchanged.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == tab) {
                activity.selectedTab = i + 1;
            }
        }
    }
}
