/*
 * Handles the two buttons on a batch row. Action 0 opens PinListActivity for the batch's number.
 * Any other action reads the batch's pin codes from the local pins table, deletes the batch
 * through the activity's dbHelper and reloads the list. If pins were found, it then starts a
 * BatchDeleteTask to remove the same codes from the router. The remote delete starts only after
 * the local delete reports success.
 */
package app.hotspot.tasks;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.Toast;

import com.evsavia.HotSpotKey.BatchListActivity;
import com.evsavia.HotSpotKey.PinListActivity;
import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.util.ArrayList;
import java.util.List;

public final class BatchListClickListener implements View.OnClickListener {

    public final int action;
    /**
     * Typed as BatchListener but always given a BatchListActivity by the constructor, which is why
     * both branches can cast it back.
     */
    public final BatchListener activity;
    public final BatchItem batch;

    public BatchListClickListener(BatchListActivity activity, BatchItem batch, int action) {
        this.action = action;
        this.activity = activity;
        this.batch = batch;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                BatchListActivity context = (BatchListActivity) this.activity;
                Intent intent = new Intent(context, PinListActivity.class);
                // Passed as a long extra, so the receiving screen must read BATCH_ID with a long
                // getter.
                intent.putExtra("BATCH_ID", (long) batch.number);
                context.startActivity(intent);
                break;
            }
            default: {
                BatchListActivity context = (BatchListActivity) this.activity;
                // Collect the batch's pin codes before deleting it locally
                SQLiteOpenHelper helper = context.dbHelper;
                List<String> pinCodes = new ArrayList<>();
                SQLiteDatabase db = helper.getReadableDatabase();
                // Runs on the UI thread and selects only the pin_code column of rows whose
                // batch_id matches this batch's number.
                Cursor cursor = db.query("pins", new String[]{"pin_code"}, "batch_id = ?",
                        new String[]{String.valueOf(batch.number)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        pinCodes.add(cursor.getString(cursor.getColumnIndexOrThrow("pin_code")));
                    } while (cursor.moveToNext());
                }
                // The cursor and the readable database are closed before the delete, so no read
                // handle stays open across it.
                if (cursor != null) cursor.close();
                db.close();
                boolean success = context.dbHelper.deleteBatch(batch.number);

                if (success) {
                    Toast.makeText(context, "Lote eliminado localmente", Toast.LENGTH_SHORT).show();
                    // Refreshes the list right away, so the row disappears while the router
                    // deletion may still be running.
                    context.loadBatches();

                    // With no pins in the batch there is nothing to remove remotely, so no
                    // connection is made.
                    if (!pinCodes.isEmpty()) {
                        MikrotikConnectionService service =
                            MikrotikConnectionService.getInstance(context);
                        BatchDeleteTask task = 
                            new BatchDeleteTask(context, service, context.app);
                        task.execute(pinCodes);
                    }
                } else {
                    Toast.makeText(context,
                        "Error eliminando lote local", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
