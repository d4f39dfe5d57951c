/*
 * Handles the profile screen's buttons. Action 0 first checks the router connection. It then
 * builds a profile name, session timeout and rate limit from the form, shows the progress dialog
 * and starts a LicenseOrProfileTask on a new thread to create the profile. Any other action moves
 * on to PinGenerationActivity, but only once the application's profileSetupComplete flag is set;
 * otherwise a toast says a custom profile is needed. Each validation failure shows a toast and
 * returns before any thread starts.
 */
package app.hotspot.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evsavia.HotSpotKey.HotSpotApp;
import com.evsavia.HotSpotKey.PinGenerationActivity;
import com.evsavia.HotSpotKey.ProfileSetupActivity;

import java.util.Locale;

public final class ProfileSetupClickListener implements View.OnClickListener {

    public final int action;
    public final ProfileSetupActivity activity;

    public ProfileSetupClickListener(ProfileSetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Checked first, so form errors are not reported while the router is unreachable.
                if (!activity.connectionService.hasActiveConnection()) {
                    Toast.makeText(activity, "Error de conexión con MikroTik", Toast.LENGTH_SHORT).show();
                    return;
                }

                String durationLabel = activity.durationSpinner.getSelectedItem().toString();
                String rateLimit = "";
                // Defaults kept when unlimitedRadio is not checked: timeout "0" and the fixed name
                // DefaultProfileApp.
                String sessionTimeout = "0";
                String profileName = "DefaultProfileApp";

                if (activity.unlimitedRadio.isChecked()) {
                    // The placeholder label counts as no choice.
                    if (durationLabel.equals("Seleccionar duración") || durationLabel.isEmpty()) {
                        Toast.makeText(activity, "Seleccione una duración válida.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The label shown on screen is mapped to the router's timeout value; a label
                    // missing from durationValues is rejected.
                    String durationValue = activity.durationValues.get(durationLabel);
                    if (durationValue == null || durationValue.isEmpty()) {
                        Toast.makeText(activity, "Error: Duración no válida para MikroTik.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sessionTimeout = durationValue;
                    // Spaces are dropped and lowercase accented vowels made plain, so a label such
                    // as "2 días" becomes Temp_2dias.
                    profileName = "Temp_" + durationLabel.replace(" ", "").replace("á", "a").replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u");
                }

                // nameInput and priceInput hold the two speeds here, and both must be filled when
                // the checkbox is on.
                if (activity.limitCheckBox.isChecked()) {
                    String firstSpeed = activity.nameInput.getText().toString().trim();
                    String secondSpeed = activity.priceInput.getText().toString().trim();
                    if (firstSpeed.isEmpty() || secondSpeed.isEmpty()) {
                        Toast.makeText(activity, "Ingrese valores para los límites de velocidad o deshabilite la opción.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        double firstSpeedValue = Double.parseDouble(firstSpeed);
                        double secondSpeedValue = Double.parseDouble(secondSpeed);
                        // Zero and negative speeds are refused; the parsed numbers are used only
                        // for this check.
                        if (firstSpeedValue <= 0.0d || secondSpeedValue <= 0.0d) {
                            Toast.makeText(activity, "Las velocidades deben ser valores positivos.", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The trimmed texts go in as typed, so "5" and "2.5" give "5M/2.5M".
                            rateLimit = String.format(Locale.US, "%sM/%sM", firstSpeed, secondSpeed);
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, "Ingrese valores numéricos válidos para las velocidades.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                activity.progressDialog.setMessage("Creando perfil: " + profileName + "...");
                // Shown only if not already up, so a repeated click reuses the open dialog.
                if (!activity.progressDialog.isShowing()) {
                    activity.progressDialog.show();
                }
                // Profile creation runs off the UI thread; this listener leaves the dialog open.
                new Thread(new LicenseOrProfileTask(activity, profileName, sessionTimeout, rateLimit)).start();
                return;
            default:
                // The flag lives on the application object, so its value is shared across screens.
                if (((HotSpotApp) activity.getApplication()).profileSetupComplete) {
                    activity.startActivity(new Intent(activity, PinGenerationActivity.class));
                    activity.finish();
                    return;
                }
                Toast.makeText(activity, "Debe crear al menos un perfil de usuario personalizado para continuar.", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
