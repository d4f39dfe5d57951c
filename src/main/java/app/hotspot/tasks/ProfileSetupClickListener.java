package app.hotspot.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evsavia.HotSpotKey.HotSpotApp;
import com.evsavia.HotSpotKey.PinGenerationActivity;
import com.evsavia.HotSpotKey.ProfileSetupActivity;

import java.util.Locale;

/**
 * Handles the profile screen's buttons. Action 0 validates the form and creates a profile; any
 * other action goes on to pin generation.
 */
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
                ProfileSetupActivity profileSetupActivity = this.activity;
                // The connection is checked before any input, so no field error shows while the
                // router is unreachable.
                if (!profileSetupActivity.connectionService.hasActiveConnection()) {
                    Toast.makeText(profileSetupActivity, "Error de conexión con MikroTik", 0).show();
                    return;
                }

                String obj = profileSetupActivity.durationSpinner.getSelectedItem().toString();
                String str = "";
                // These defaults apply when unlimitedRadio is unchecked: profile
                // "DefaultProfileApp", duration "0", and an empty rate, meaning no speed limit.
                String str2 = "0";
                String str3 = "DefaultProfileApp";

                if (profileSetupActivity.unlimitedRadio.isChecked()) {
                    if (obj.equals("Seleccionar duración") || obj.isEmpty()) {
                        Toast.makeText(profileSetupActivity, "Seleccione una duración válida.", 0).show();
                        return;
                    }
                    // The spinner label must map to a non-empty value in durationValues, or the
                    // request is refused.
                    String str4 = profileSetupActivity.durationValues.get(obj);
                    if (str4 == null || str4.isEmpty()) {
                        Toast.makeText(profileSetupActivity, "Error: Duración no válida para MikroTik.", 0).show();
                        return;
                    }
                    str2 = str4;
                    // Removes spaces and replaces lowercase accented vowels, so "2 días" becomes
                    // "Temp_2dias".
                    str3 = "Temp_" + obj.replace(" ", "").replace("á", "a").replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u");
                }

                if (profileSetupActivity.limitCheckBox.isChecked()) {
                    String trim = profileSetupActivity.nameInput.getText().toString().trim();
                    String trim2 = profileSetupActivity.priceInput.getText().toString().trim();
                    if (trim.isEmpty() || trim2.isEmpty()) {
                        Toast.makeText(profileSetupActivity, "Ingrese valores para los límites de velocidad o deshabilite la opción.", 0).show();
                        return;
                    }
                    try {
                        double parseDouble = Double.parseDouble(trim);
                        double parseDouble2 = Double.parseDouble(trim2);
                        // Both speeds must parse as numbers and be above zero. Zero, negative and
                        // non-numeric input each get their own message.
                        if (parseDouble <= 0.0d || parseDouble2 <= 0.0d) {
                            Toast.makeText(profileSetupActivity, "Las velocidades deben ser valores positivos.", 0).show();
                            return;
                        } else {
                            // Uses the trimmed text, not the parsed numbers, so "5" and "10" give
                            // "5M/10M" and "2.50" stays "2.50M".
                            str = String.format(Locale.US, "%sM/%sM", trim, trim2);
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(profileSetupActivity, "Ingrese valores numéricos válidos para las velocidades.", 0).show();
                        return;
                    }
                }
                profileSetupActivity.progressDialog.setMessage("Creando perfil: " + str3 + "...");
                // The dialog may still be showing from an earlier request, so it is shown only if
                // hidden.
                if (!profileSetupActivity.progressDialog.isShowing()) {
                    profileSetupActivity.progressDialog.show();
                }
                // The router request runs off the UI thread with the profile name, duration and
                // rate.
                new Thread(new LicenseOrProfileTask(profileSetupActivity, str3, str2, str)).start();
                return;
            default:
                ProfileSetupActivity profileSetupActivity2 = this.activity;
                int i = ProfileSetupActivity.DEFAULT_VALUE;
                // Leaves only after the app-wide profileSetupComplete flag is set. finish() keeps
                // back from returning here.
                if (((HotSpotApp) profileSetupActivity2.getApplication()).profileSetupComplete) {
                    profileSetupActivity2.startActivity(new Intent(profileSetupActivity2, PinGenerationActivity.class));
                    profileSetupActivity2.finish();
                    return;
                }
                Toast.makeText(profileSetupActivity2, "Debe crear al menos un perfil de usuario personalizado para continuar.", 1).show();
                return;
        }
    }
}
