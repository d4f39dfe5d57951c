/*
 * Dispatches button clicks by kind to the screen that owns the button, reading that screen's
 * fields directly. The target must be a HotspotSetupActivity for kind 5, a LoginActivity for kind
 * 6 and a Dialog otherwise, or the cast throws. Both screen cases validate the form in a fixed
 * order, show a toast for the first failure and stop there, then hand the values to the activity.
 */
package listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.evsavia.HotSpotKey.HotspotSetupActivity;
import com.evsavia.HotSpotKey.LoginActivity;

/**
 * Kind 5 saves the hotspot setup, kind 6 connects from the login screen, and any other kind
 * dismisses the Dialog it holds.
 */
public final class OnClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public OnClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 5: {
                HotspotSetupActivity activity = (HotspotSetupActivity) this.target;
                Object selected = activity.interfaceSpinner.getSelectedItem();
                String address = activity.ipStatusText.getText().toString();
                String pool = activity.poolStatusText.getText().toString();
                boolean masquerade = activity.masqueradeCheckBox.isChecked();
                String dnsName = activity.nameEditText.getText().toString().trim();
                // Only the first failing check is reported. For example, with an interface that
                // has no address and an empty DNS name, only the address toast appears.
                if (selected == null) {
                    Toast.makeText(activity, "Seleccione una interfaz.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This text is the value the screen shows when the selected interface has no
                // address.
                if (address.equals("No encontrada")) {
                    Toast.makeText(activity, "La interfaz seleccionada no tiene dirección IP.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pool text must be four dot-separated digit groups, a hyphen, then four more.
                // Only the shape is checked, so any status message the screen shows in place of a
                // range fails here.
                if (!pool.matches("\\d+(\\.\\d+){3}-\\d+(\\.\\d+){3}")) {
                    Toast.makeText(activity, "No hay un pool de direcciones válido para la interfaz.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dnsName.isEmpty()) {
                    Toast.makeText(activity, "Ingrese el nombre DNS del hotspot.", Toast.LENGTH_SHORT).show();
                    return;
                }
                String interfaceName = selected.toString();
                // The button is disabled before the background work starts, so a second tap cannot
                // start a second configuration; nothing here turns it back on.
                activity.saveButton.setEnabled(false);
                activity.progressDialog.setMessage("Configurando Hotspot en MikroTik...");
                activity.progressDialog.show();
                // The form values were read above on the UI thread and are passed in, so the new
                // thread never touches the views.
                new Thread(() -> activity.configureHotspot(address, interfaceName, pool, masquerade, dnsName)).start();
                return;
            }
            case 6: {
                LoginActivity activity = (LoginActivity) this.target;
                String ip = activity.ipEditText.getText().toString().trim();
                String portText = activity.portEditText.getText().toString().trim();
                String username = activity.usernameEditText.getText().toString().trim();
                String password = activity.passwordEditText.getText().toString().trim();
                // An empty field only shows the hint of a saved password, which is used instead.
                if (password.isEmpty()) {
                    password = activity.credentialsPrefs.getString("password", "");
                }
                // The password check comes after the saved fallback, so it fails only when both
                // the field and the stored value are empty.
                if (ip.isEmpty()) {
                    Toast.makeText(activity, "Ingrese la IP del MikroTik.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (username.isEmpty()) {
                    Toast.makeText(activity, "Ingrese el usuario.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.isEmpty()) {
                    Toast.makeText(activity, "Ingrese la contraseña.", Toast.LENGTH_SHORT).show();
                    return;
                }
                int port;
                try {
                    // An empty port field also ends here, because parseInt rejects an empty
                    // string. No range is checked, so any int is accepted.
                    port = Integer.parseInt(portText);
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "El puerto debe ser un número.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The credentials are stored before the connection attempt, so they stay saved
                // even if it fails; apply writes them in the background.
                activity.credentialsPrefs.edit()
                        .putString("ip", ip)
                        .putInt("port", port)
                        .putString("username", username)
                        .putString("password", password)
                        .apply();
                activity.app.saveCredentials(ip, username, port, password);
                activity.attemptConnection(ip, port, username, password, false);
                return;
            }
            default:
                ((Dialog) this.target).dismiss();
                return;
        }
    }
}
