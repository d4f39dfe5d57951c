/*
 * Drives the hotspot setup screen, with the action number choosing the step. Action 0 queries the
 * router's interfaces and IP addresses over the activity's existing ApiConnection and stores both
 * lists on the activity. It then posts action 1 to the UI thread, or an error runnable if the
 * queries fail. Action 1 fills the interface spinner, loads the pool for the first interface and
 * shows the device's Wi-Fi MAC in the title. Actions 2 and 3 only change the progress message, and
 * any other action ends setup and moves on to ProfileSetupActivity.
 */
package app.hotspot.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavia.HotSpotKey.HotspotSetupActivity;
import com.evsavia.HotSpotKey.ProfileSetupActivity;

import java.util.ArrayList;
import java.util.Map;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;

public final class HotspotSetupRunnable implements Runnable {
    public final int action;
    public final HotspotSetupActivity activity;

    public HotspotSetupRunnable(HotspotSetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                try {
                    // Uses the connection the activity's service already holds; nothing here opens
                    // one.
                    ApiConnection connection = this.activity.connectionService.connection;
                    // A missing connection is thrown as a MikrotikApiException so it takes the
                    // same error path and toast as a failed query.
                    if (connection == null) throw new MikrotikApiException("No se pudo obtener la conexión a MikroTik. Vuelva a intentar iniciar sesión.");
                    
                    this.activity.interfaceList = connection.execute("/interface/print");
                    this.activity.addressList = connection.execute("/ip/address/print");
                    
                    // Both lists are stored before this post, so action 1 finds them filled.
                    this.activity.runOnUiThread(new HotspotSetupRunnable(this.activity, 1));

                } catch (MikrotikApiException e) {
                    Log.e("HotspotSetupActivity", "Error MikroTik cargando interfaces o IPs: " + e.getMessage(), e);
                    // Both error runnables get action 1, which closes the dialog but leaves the
                    // save button unchanged.
                    this.activity.runOnUiThread(new HotspotErrorRunnable(this.activity, e, 1));

                } catch (Exception e2) {
                    Log.e("HotspotSetupActivity", "Error general cargando interfaces o IPs: " + e2.getMessage(), e2);
                    this.activity.runOnUiThread(new HotspotGeneralErrorRunnable(this.activity, e2, 1));

                }
                return;
            case 1:
                this.activity.progressDialog.dismiss();
                ArrayList interfaceNames = new ArrayList();
                // Each row from /interface/print is a map; only its name entry is kept, in the
                // order the router returned.
                for (Map map : this.activity.interfaceList) {
                    interfaceNames.add((String) map.get("name"));
                }
                ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, interfaceNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.activity.interfaceSpinner.setAdapter(adapter);

                // The first interface's pool is loaded straight away; with no interfaces the two
                // status fields get placeholder texts instead.
                if (!interfaceNames.isEmpty()) {
                    this.activity.updatePoolForInterface((String) interfaceNames.get(0));
                } else {
                    this.activity.ipStatusText.setText("No encontrada");
                    this.activity.poolStatusText.setText("No disponible");
                }

                WifiManager wifiManager = (WifiManager) this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String macAddress = wifiManager.getConnectionInfo().getMacAddress();
                TextView titleText = this.activity.titleText;
                StringBuilder title = new StringBuilder();
                title.append("MAC del Dispositivo: ");
                // Falls back to a readable text when the platform reports no MAC address.
                if (macAddress == null) {
                    macAddress = "No disponible";
                }
                title.append(macAddress);
                titleText.setText(title.toString());
                return;
            case 2:
                this.activity.progressDialog.setMessage("Generando configuración de Hotspot...");
                return;
            case 3:
                this.activity.progressDialog.setMessage("Agregando regla de firewall para evitar tethering...");
                return;
            // Final step after a successful setup; the activity finishes after starting the
            // profile screen, so going back does not return to hotspot setup.
            default:
                this.activity.progressDialog.dismiss();
                this.activity.saveButton.setEnabled(true);
                Toast.makeText(this.activity, "Hotspot configurado exitosamente! Ahora configure sus perfiles.", Toast.LENGTH_LONG).show();
                this.activity.startActivity(new Intent(this.activity, ProfileSetupActivity.class));
                this.activity.finish();
                return;
        }
    }

}
