/*
 * Shows the saved batches in a list read from the local database. The list loads on creation and
 * again each time the screen resumes. The action button is wired to a ClickDispatcher that is
 * given this activity.
 */
package com.evsavia.HotSpotKey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotspot.tasks.BatchAdapter;
import app.hotspot.tasks.BatchItem;
import app.hotspot.tasks.BatchListener;

import app.listeners.ClickDispatcher;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BatchDatabaseHelper;

import java.util.ArrayList;

public class BatchListActivity extends AppCompatActivity implements BatchListener {
    public RecyclerView recyclerView;
    public Button actionButton;
    public BatchDatabaseHelper dbHelper;
    public HotSpotApp app;
    public static final int NO_FLAGS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_list);
        this.recyclerView = findViewById(R.id.batchRecyclerView);
        this.actionButton = findViewById(R.id.actionButton);
        this.dbHelper = new BatchDatabaseHelper(this);
        this.app = (HotSpotApp)getApplication();
        this.loadBatches();
        this.actionButton.setOnClickListener(new ClickDispatcher(4, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads so the list reflects changes made while another screen was in front; on first
        // launch this runs right after onCreate, so the query runs twice.
        this.loadBatches();
    }

    /**
     * Reads every row of batches, newest batch_id first, into BatchItem objects and installs a new
     * adapter. An empty table yields an empty list, and a missing column makes
     * getColumnIndexOrThrow throw.
     */
    public final void loadBatches() {
        ArrayList<BatchItem> list = new ArrayList<>();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor query = db.query("batches", null, null, null, null, null, "batch_id DESC");
        // moveToFirst returns false when there are no rows, so the do-while loop never runs on an
        // empty cursor.
        if (query.moveToFirst()) {
            do {
                list.add(new BatchItem(query.getInt(query.getColumnIndexOrThrow("batch_id")), query.getString(query.getColumnIndexOrThrow("batch_name")), query.getString(query.getColumnIndexOrThrow("profile")), query.getString(query.getColumnIndexOrThrow("validity")), query.getString(query.getColumnIndexOrThrow("creation_date")), query.getInt(query.getColumnIndexOrThrow("pin_count"))));
            } while (query.moveToNext());
        }
        query.close();
        // The cursor and database are closed before the adapter is built, which works because each
        // BatchItem receives plain ints and strings rather than the cursor.
        db.close();
        BatchAdapter batchAdapter = new BatchAdapter(list, this);
        // A fresh layout manager and adapter are set on every load instead of updating the
        // previous adapter.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(batchAdapter);
    }
}
