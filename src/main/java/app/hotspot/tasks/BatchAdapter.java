/*
 * Fills a RecyclerView with one row per BatchItem. onCreateViewHolder inflates item_batch into a
 * BatchViewHolder, and onBindViewHolder writes the batch's name, profile, pin count and creation
 * time into that row. Each bind gives the row's two buttons fresh BatchListClickListener
 * instances: action 0 views the batch's pins and action 1 deletes it. Both listeners carry the
 * batch at that position and the owning activity.
 */
package app.hotspot.tasks;

import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavia.HotSpotKey.BatchListActivity;
import com.evsavia.HotSpotKey.R;

import java.util.ArrayList;

/**
 * Binds each BatchItem in the shared batches list to a BatchViewHolder row.
 */
public final class BatchAdapter extends RecyclerView.Adapter {
    
    /**
     * Held by reference, not copied, so changes the activity makes to this list are what
     * getItemCount and binding see.
     */
    public final ArrayList<BatchItem> batches;
    public final BatchListActivity activity;

    public BatchAdapter(ArrayList<BatchItem> batches, BatchListActivity activity) {
        this.batches = batches;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return batches.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared raw, so the holder arrives as the base type; the cast holds
        // because onCreateViewHolder only returns BatchViewHolder.
        BatchViewHolder viewHolder = (BatchViewHolder) holder;
        BatchItem batch = batches.get(position);
        
        viewHolder.nameText.setText(batch.batchName);
        viewHolder.profileText.setText("Perfil: " + batch.profileName);
        viewHolder.pinsText.setText("Pines: " + batch.quantity);
        viewHolder.createdText.setText("Creado: " + batch.createdAt);

        // Listeners are replaced on every bind, so a recycled row acts on the batch it currently
        // shows rather than on an earlier one.
        viewHolder.viewPinsButton.setOnClickListener(
            new BatchListClickListener(this.activity, batch, 0));
        viewHolder.deleteBatchButton.setOnClickListener(
            new BatchListClickListener(this.activity, batch, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                       .inflate(R.layout.item_batch, parent, false);
        return new BatchViewHolder(view);
    }
}
