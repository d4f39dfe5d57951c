/*
 * A holder whose five TextView fields start null and are filled in by
 * PinItemAdapter.onCreateViewHolder.
 */
package app.hotspot.tasks;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

public final class PinItemViewHolder extends RecyclerView.ViewHolder {
    public TextView pinText, profileText, pinLabel, divider, batchText;
    public PinItemViewHolder(View itemView) {
        super(itemView);
    }
}
