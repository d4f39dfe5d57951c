/*
 * Stores hotspot PIN batches in a local SQLite database with two tables, batches and pins, where
 * each pin row points at its batch through a cascading foreign key. The usual flow is insertBatch,
 * whose returned row id is then passed to insertPin once per code, with getBatch and getPinCodes
 * reading the data back and deleteBatch removing a batch together with its pins. Each method opens
 * the database and closes it before returning, so no handle is held between calls.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.hotspot.tasks.BatchItem;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class BatchDatabaseHelper extends SQLiteOpenHelper {

    public BatchDatabaseHelper(AppCompatActivity context) {
        // Database version 1; raising this number makes Android call onUpgrade, which discards all
        // stored data.
        super(context, "HotSpotKeyDB", null, 1);
    }

    // SQLite only applies ON DELETE CASCADE when foreign keys are enabled
    @Override
    public final void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // creation_date is filled by SQLite with the current UTC timestamp, since insertBatch
        // never supplies it.
        db.execSQL("CREATE TABLE batches("
                + "batch_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "batch_name TEXT,"
                + "profile TEXT,"
                + "validity TEXT,"
                + "creation_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + "pin_count INTEGER"
                + ")");
        // With foreign keys enabled in onConfigure, deleting a batches row also deletes every pins
        // row carrying its batch_id.
        db.execSQL("CREATE TABLE pins("
                + "pin_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "batch_id INTEGER,"
                + "pin_code TEXT,"
                + "profile TEXT,"
                + "status TEXT,"
                + "FOREIGN KEY(batch_id) REFERENCES batches(batch_id) ON DELETE CASCADE"
                + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the child table before its parent and then rebuilds both, so any upgrade loses all
        // batches and pins.
        db.execSQL("DROP TABLE IF EXISTS pins");
        db.execSQL("DROP TABLE IF EXISTS batches");
        onCreate(db);
    }

    public final long insertBatch(String batchName, String profile, int pinCount, String validity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("batch_name", batchName);
        values.put("profile", profile);
        values.put("validity", validity);
        values.put("pin_count", pinCount);
        // Returns the new batch_id, or -1 if the insert fails; callers pass this value to
        // insertPin as batchId.
        long id = db.insert("batches", null, values);
        db.close();
        return id;
    }

    public final void insertPin(String pin, String profile, long batchId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("batch_id", batchId);
        values.put("pin_code", pin);
        values.put("profile", profile);
        // Every pin starts with status "Activo"; no method here changes it afterwards.
        values.put("status", "Activo");
        db.insert("pins", null, values);
        db.close();
    }

    public final boolean deleteBatch(int batchId) {
        SQLiteDatabase db = getWritableDatabase();
        // The returned count covers batches rows only; the cascade removes the matching pins
        // without being counted.
        int rows = db.delete("batches", "batch_id = ?", new String[]{String.valueOf(batchId)});
        db.close();
        return rows > 0;
    }

    public final BatchItem getBatch(long batchId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("batches",
                null,
                "batch_id = ?",
                new String[]{String.valueOf(batchId)},
                null,
                null,
                null);
        BatchItem batch = null;
        // With no matching row, moveToFirst is false and the method returns null.
        if (cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column name does not
            // exist in the table.
            batch = new BatchItem(
                    cursor.getInt(cursor.getColumnIndexOrThrow("batch_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("batch_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("profile")),
                    cursor.getString(cursor.getColumnIndexOrThrow("validity")),
                    cursor.getString(cursor.getColumnIndexOrThrow("creation_date")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("pin_count"))
            );
        }
        cursor.close();
        db.close();
        return batch;
    }

    /**
     * Returns the pin codes of one batch as Strings in a raw ArrayList; for an unknown batch id
     * the list is empty, not null.
     */
    public final ArrayList getPinCodes(long batchId) {
        ArrayList pins = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("pins",
                new String[]{"pin_code"},
                "batch_id = ?",
                new String[]{String.valueOf(batchId)},
                null,
                null,
                null);
        // moveToFirst returns false on an empty result, which skips the do-while entirely.
        if (cursor.moveToFirst()) {
            do {
                pins.add(cursor.getString(cursor.getColumnIndexOrThrow("pin_code")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return pins;
    }
}
