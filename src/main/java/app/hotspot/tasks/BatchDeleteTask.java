/*
 * Deletes a list of pin codes from the MikroTik router on a background thread and reports the
 * outcome in a toast. doInBackground first checks the input and the saved credentials. It then
 * asks the UI thread to start the connection through MikrotikConnectRunnable and blocks on a
 * one-count latch until the connect callback fires or 15 seconds pass. With a live connection it
 * removes each pin by name, counts successes and failures, and disconnects. Each return is a
 * message string that onPostExecute prefixes and shows.
 */
package app.hotspot.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evsavia.HotSpotKey.BatchListActivity;
import com.evsavia.HotSpotKey.HotSpotApp;
import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BatchDeleteTask extends AsyncTask<List<String>, Void, String> {
    
    public final MikrotikConnectionService service;
    public final BatchListActivity activity;
    public final HotSpotApp settings;

    public BatchDeleteTask(BatchListActivity activity, 
                            MikrotikConnectionService service, HotSpotApp settings) {
        this.activity = activity;
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final String doInBackground(List<String>... params) {
        // Only the first list passed to execute is used.
        List<String> pinCodes = params[0];
        String errorMsg = null;
        
        if (pinCodes == null || pinCodes.isEmpty()) {
            return "No hay pines para eliminar";
        }

        String host = this.settings.mikrotikIp;
        String username = this.settings.mikrotikUsername;
        String password = this.settings.mikrotikPasswordEncrypted;

        if (host.isEmpty() || username.isEmpty() || password.isEmpty()) {
            return "Configuración MikroTik incompleta";
        }
        
        // Conectar en el hilo principal con callback usando un Runnable separado
        CountDownLatch latch = new CountDownLatch(1);
        // Single slot shared with the connect callback; a non-null value there after the latch
        // opens is read as the connection error text.
        String[] result = new String[1];
        
        MikrotikConnectRunnable connectRunnable = new MikrotikConnectRunnable(this, host, username, password, latch, result);
        
        // The connection is started on the UI thread while this background thread waits on the
        // latch, so the wait never blocks the UI.
        this.activity.runOnUiThread(connectRunnable);

        try {
            // await returns false when 15 seconds pass without a countdown, and the task then
            // gives up without using the service.
            if (!latch.await(15, TimeUnit.SECONDS)) {
                return "Timeout al conectar con MikroTik";
            }

            if (result[0] != null) {
                return "Error de conexión: " + result[0];
            }
            
            // Verificar que hay conexión activa
            if (!service.hasActiveConnection()) {
                return "Conexión fallida con MikroTik";
            }
            
            int eliminated = 0;
            int errors = 0;
            StringBuilder errorLog = new StringBuilder();
            
            // Failures are counted per pin and do not stop the loop, so one bad pin still lets the
            // rest be deleted. An interrupt during the 200 ms pause is caught here too and counts
            // as that pin's error.
            for (String pin : pinCodes) {
                try {
                    Thread.sleep(200);
                    service.deleteUserByName(pin);
                    eliminated++;
                } catch (Exception e) {
                    errors++;
                    String errorMsgPin = "Error eliminando pin " + pin + ": " + e.getMessage();
                    Log.e("BatchListActivity", errorMsgPin);
                    errorLog.append("\n").append(errorMsgPin);
                }
            }

            try {
                service.disconnect();
            } catch (Exception e) {
                Log.w("BatchListActivity", "Error cerrando conexión", e);
            }
            
            // For 10 pins with 2 failures this gives "Eliminados: 8/10 pines | Errores: 2"
            // followed by each failure on its own line; with no failures the log adds nothing.
            return String.format("Eliminados: %d/%d pines | Errores: %d%s", 
                               eliminated, pinCodes.size(), errors, errorLog);
            
        } catch (InterruptedException e) {
            // Reached only when the latch wait is interrupted, since interrupts inside the
            // deletion loop are caught per pin.
            errorMsg = "Conexión interrumpida";
        }

        return errorMsg;
    }
    
    @Override
    public final void onPostExecute(String result) {
        // Runs on the UI thread, so the toast can use the activity directly.
        Toast.makeText(activity, "MikroTik: " + result, Toast.LENGTH_LONG).show();
    }
}
