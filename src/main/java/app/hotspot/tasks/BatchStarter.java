/*
 * Builds a batch of unique six-digit PINs on a background thread. It reads the profile's validity
 * and the router's existing user names, stores the batch row, then adds each PIN as a router user
 * and as a database row. Results go back to the activity through runOnUiThread.
 */
package app.hotspot.tasks;

import android.database.SQLException;
import android.util.Log;

import app.random.ThreadLocalRandomProvider;

import com.evsavia.HotSpotKey.PinGenerationActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.legrange.mikrotik.ApiConnection;

/**
 * Generates a batch: each PIN becomes a hotspot user of the profile on the router and a row of
 * the stored batch. Run on the UI thread; the router and database work runs on its own thread.
 */
public final class BatchStarter implements Runnable {
    public final PinGenerationActivity activity;
    public final String profile;
    public final String timestamp;
    /**
     * The number of PINs to create; 0 stores a batch row and adds no users.
     */
    public final int count;

    public BatchStarter(PinGenerationActivity activity, String profile, String timestamp, int count) {
        this.activity = activity;
        this.profile = profile;
        this.timestamp = timestamp;
        this.count = count;
    }

    @Override
    public final void run() {
        // Returns at once; all the blocking router and database work runs on the new thread.
        new Thread(this::generateBatch).start();
    }

    private void generateBatch() {
        ApiConnection connection = activity.connectionService.connection;
        // With no connection, no batch row is written and PinScreenUpdateTask is posted instead.
        if (connection == null) {
            activity.runOnUiThread(new PinScreenUpdateTask(activity, 5));
            return;
        }
        try {
            // The same quoted profile value is used both in the lookup and in every add command.
            String quotedProfile = LicenseOrProfileTask.quoteValue(this.profile);
            List<Map<String, String>> profiles = connection.execute("/ip/hotspot/user/profile/print where name=" + quotedProfile);
            // Validity is the first matching profile's session-timeout. When no profile matches or
            // the value is empty, Ilimitado is used.
            String validity = profiles.isEmpty() ? null : profiles.get(0).get("session-timeout");
            if (validity == null || validity.isEmpty()) {
                validity = "Ilimitado";
            }
            // Names already on the router; each new PIN joins them, so no PIN is drawn twice.
            Set<String> taken = new HashSet<>();
            for (Map<String, String> user : connection.execute("/ip/hotspot/user/print")) {
                taken.add(user.get("name"));
            }
            // The batch row is written before any user is added. Users added before a later
            // failure stay on the router and in the database.
            long batchId = activity.databaseHelper.insertBatch(this.timestamp, this.profile, this.count, validity);
            if (batchId == -1) {
                // android.database.SQLException is unchecked and caught below, where it becomes
                // AppTask kind 9.
                throw new SQLException("No se pudo guardar el lote.");
            }
            Random random = new ThreadLocalRandomProvider().getRandom();
            ArrayList<PinItem> pins = new ArrayList<>();
            for (int i = 0; i < this.count; i++) {
                String pin;
                do {
                    // nextInt(1000000) gives 0 to 999999 and %06d pads the result to six digits,
                    // for example 4271 becomes 004271. taken.add returns false for a code already
                    // present, so the draw repeats until a new code comes up.
                    pin = String.format("%06d", random.nextInt(1000000));
                } while (!taken.add(pin));
                // Each PIN is both the user name and the password.
                connection.execute("/ip/hotspot/user/add name=" + pin + " password=" + pin + " profile=" + quotedProfile);
                activity.databaseHelper.insertPin(pin, this.profile, batchId);
                PinItem item = new PinItem();
                item.pin = pin;
                item.profile = this.profile;
                item.batchId = batchId;
                pins.add(item);
            }
            // On success, AppTask kind 11 receives the full PinItem list and shows the result
            // dialog.
            activity.runOnUiThread(new AppTask(11, activity, pins));
        } catch (SQLException e) {
            Log.e("PinGenerationActivity", "Error de base de datos al generar el lote: " + e.getMessage(), e);
            activity.runOnUiThread(new AppTask(9, activity, e));
        } catch (Exception e) {
            Log.e("PinGenerationActivity", "Error al generar el lote: " + e.getMessage(), e);
            // Any non-database failure posts the same PinScreenUpdateTask as the
            // missing-connection case.
            activity.runOnUiThread(new PinScreenUpdateTask(activity, 5));
        }
    }
}
