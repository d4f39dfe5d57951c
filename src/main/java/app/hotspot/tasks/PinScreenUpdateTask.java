/*
 * Drives the PIN generation screen through numbered steps. Each type code either updates views or
 * runs router queries on a background thread, and most steps schedule further steps by creating
 * new instances. Types 0 and 2 wrap a load in ensureConnectedAndRun. Type 1 checks the generating
 * flag, shows the loading dialog and starts AppTask 10 on a new thread. Types 3 and 6 start the
 * summary query and post the connection label and database status. Types 11 to 14 fill the texts
 * with placeholders after failures; 4 and 8 show the dialog, and 5 closes it.
 */
package app.hotspot.tasks;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.evsavia.HotSpotKey.HotSpotApp;
import com.evsavia.HotSpotKey.PinGenerationActivity;
import com.evsavia.HotSpotKey.R;

import java.util.List;
import java.util.Map;

import me.legrange.mikrotik.ApiConnection;

// ─── PANTALLA DE ACTUALIZACION DE LAS QUE SE INTERACTUA PARA LA GENERACION DE LOS PIN ─────────────────────────────
public final class PinScreenUpdateTask implements Runnable {
    /**
     * Step code. Only step 9 executes router commands, and it is the only step this class starts
     * with new Thread.
     */
    public final int type;
    public final PinGenerationActivity activity;

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                Log.d("PinGenerationActivity", "onResume: Conexión válida. Recargando datos...");
                Runnable onReconnected = new PinScreenUpdateTask(this.activity, 3);

                // The flag blocks a second load while one is running. It is set before the
                // background thread starts, and step 11 in this class clears it.
                if (this.activity.generating) {
                    Log.d("PinGenerationActivity", "loadProfilesFromMikroTik: Ya se está cargando. Ignorando nueva llamada.");
                } else {
                    this.activity.generating = true;
                    Log.d("PinGenerationActivity", "loadProfilesFromMikroTik: Iniciando carga de perfiles.");
                    this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 8));

                    // AppTask 10 receives step 3 as its Runnable argument. Step 3 refreshes the
                    // summary, the labels and the clock.
                    new Thread(new AppTask(10, this.activity, onReconnected)).start();
                }
                break;

            case 0:
                this.activity.ensureConnectedAndRun(new PinScreenUpdateTask(this.activity, 1));
                break;

            case 2:
                this.activity.ensureConnectedAndRun(new PinScreenUpdateTask(this.activity, 6));
                break;

            case 5:
                this.activity.progressDialog.dismiss();
                this.activity.generateButton.setEnabled(true);
                Toast.makeText(this.activity, "Error: Conexión no disponible.", Toast.LENGTH_LONG).show();
                break;

            case 4:
                if (!this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.setMessage("Reconectando a MikroTik...");
                    this.activity.progressDialog.show();
                }
                break;

            // Steps 3 and 6 do the same work. Step 9 gets its own thread because it blocks on the
            // router; 10 and 7 are posted, so they run after this step returns.
            case 3:
                new Thread(new PinScreenUpdateTask(this.activity, 9)).start();
                this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 10));
                this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 7));
                this.activity.updateClock();
                break;

            case 6:
                new Thread(new PinScreenUpdateTask(this.activity, 9)).start();
                this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 10));
                this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 7));
                this.activity.updateClock();
                break;

            case 8:
                if (!this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.setMessage("Cargando perfiles...");
                    this.activity.progressDialog.show();
                }
                break;

            // Unlike step 12, this also empties the spinner list, refreshes its adapter when one
            // exists, and then repaints the connection label.
            case 14:
                this.activity.titleText.setText("N/A");
                this.activity.subtitleText.setText("N/A");
                this.activity.counterText.setText("N/A");
                this.activity.spinnerItems.clear();
                ArrayAdapter<String> adapter = this.activity.spinnerAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 10));
                this.activity.updateClock();
                break;

            case 12:
                this.activity.titleText.setText("N/A");
                this.activity.subtitleText.setText("N/A");
                this.activity.counterText.setText("N/A");

                this.activity.updateClock();
                break;

            case 13:
                this.activity.titleText.setText("Error");
                this.activity.subtitleText.setText("Error");
                this.activity.counterText.setText("Error");

                this.activity.updateClock();
                break;

            case 7:
                // The database status depends only on whether databaseHelper is set, not on the
                // router connection.
                if (this.activity.databaseHelper != null) {
                    this.activity.validityText.setText("Conectada");
                    this.activity.validityText.setTextColor(this.activity.getResources().getColor(R.color.accent_green));
                } else {
                    this.activity.validityText.setText("Error");
                    this.activity.validityText.setTextColor(this.activity.getResources().getColor(R.color.accent_red));
                }
                this.activity.updateClock();
                break;

            case 11:
                Toast.makeText(this.activity, "No conectado a MikroTik.", Toast.LENGTH_LONG).show();
                this.activity.progressDialog.dismiss();
                // Clearing the flag here lets a later step 1 start a new load.
                this.activity.generating = false;
                this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 14));
                break;

            case 9:
                // Checked before the queries, so a lost connection shows placeholders through step
                // 12 without throwing.
                if (!this.activity.connectionService.isConnectionValid()) {
                    this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 12));
                    return;
                }

                try {
                    ApiConnection connection = this.activity.connectionService.connection;
                    List<Map<String, String>> allUsers = connection.execute("/ip/hotspot/user/print");
                    List<Map<String, String>> activeUsers = connection.execute("/ip/hotspot/active/print");

                    int totalCount = allUsers.size();
                    int activeCount = activeUsers.size();
                    // Available is all users minus active sessions; for example, 50 users with 12
                    // active give 38.
                    int available = totalCount - activeCount;

                    this.activity.runOnUiThread(new PinSummaryTask(this.activity, totalCount, available, activeCount));
                } catch (Exception e) {
                    Log.e("PinGenerationActivity", "Error en resumen: " + e.getMessage(), e);
                    // Any failure in the queries ends in the "Error" texts of step 13.
                    this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 13));
                }
                break;

            case 10:
                if (this.activity.connectionService.isConnectionValid()) {
                    // The shown address comes from the application object's mikrotikIp, not from
                    // the service; null shows "N/A".
                    String host = ((HotSpotApp) this.activity.getApplication()).mikrotikIp;
                    String ipStr = (host != null) ? host : "N/A";
                    this.activity.hintText.setText("Conectado (" + ipStr + ")");
                    this.activity.hintText.setTextColor(this.activity.getResources().getColor(R.color.accent_green));
                } else {
                    this.activity.hintText.setText("Desconectado");
                    this.activity.hintText.setTextColor(this.activity.getResources().getColor(R.color.accent_red));
                }
                this.activity.updateClock();
                break;

            default:
                // Any type not listed above posts step 2, which reloads the summary through
                // ensureConnectedAndRun.
                Log.d("PinGenerationActivity", "startBackgroundUpdates: Ejecutando actualización en segundo plano.");
                this.activity.runOnUiThread(new PinScreenUpdateTask(this.activity, 2));
                break;
        }
    }

    public PinScreenUpdateTask(PinGenerationActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
