/*
 * A holder with five TextView slots that start null and are assigned by
 * PinListAdapter.onCreateViewHolder using its own id mapping.
 */
package app.hotspot.tasks;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class PinListViewHolder extends RecyclerView.ViewHolder {
    public TextView pinText, profileText, validityText, divider, batchText;
    public PinListViewHolder(final @NonNull View itemView) {
        super(itemView);
    }
}
