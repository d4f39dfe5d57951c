/*
 * Caches the six views of one item_batch row, found once when the row is inflated, so BatchAdapter
 * can fill the texts and attach button listeners on every bind without looking them up again.
 */
package app.hotspot.tasks;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsavia.HotSpotKey.R;

public final class BatchViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameText;
    public final TextView profileText;
    public final TextView pinsText;
    public final TextView createdText;
    public final Button viewPinsButton;
    public final Button deleteBatchButton;
    
    public BatchViewHolder(View view) {
        super(view);

        nameText = view.findViewById(R.id.batchNameText);
        profileText = view.findViewById(R.id.profileText);
        // pinsText and deleteBatchButton map to ids whose names differ from the fields:
        // pinsCountText and deleteButton.
        pinsText = view.findViewById(R.id.pinsCountText);
        createdText = view.findViewById(R.id.createdText);
        viewPinsButton = view.findViewById(R.id.viewPinsButton);
        deleteBatchButton = view.findViewById(R.id.deleteButton);
    }
}
