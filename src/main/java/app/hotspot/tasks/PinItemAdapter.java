/*
 * Binds a list of PinItem objects to RecyclerView rows inflated from item_pin_generated.
 * onCreateViewHolder looks up the row's TextViews once and caches them in a PinItemViewHolder.
 * onBindViewHolder then fills them for each position and skips any view the layout lacks.
 */
package app.hotspot.tasks;

import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.R;

import java.util.ArrayList;

public final class PinItemAdapter extends RecyclerView.Adapter {
    @NonNull
    public final ArrayList items;
    /**
     * The caller's list is stored as given, not copied, so the row count always follows its
     * current size.
     */
    public PinItemAdapter(@NonNull ArrayList items) {
        this.items = items;
    }
    @Override
    public final int getItemCount() {
        return items.size();
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts assume the holder came from onCreateViewHolder below and that the element is a
        // PinItem. Anything else throws ClassCastException.
        PinItemViewHolder vh = (PinItemViewHolder) holder;
        PinItem pinItem = (PinItem) items.get(position);

        if (vh.pinText != null) {
            vh.pinText.setText(pinItem.pin);
        }

        // pinLabel receives text but is hidden, so the PIN is visible only through pinText.
        if (vh.pinLabel != null) {
            vh.pinLabel.setText("PIN: " + pinItem.pin);
            vh.pinLabel.setVisibility(View.GONE);
        }

        if (vh.profileText != null) {
            vh.profileText.setText("Perfil: " + pinItem.profile);
            vh.profileText.setVisibility(View.VISIBLE);
        }

        if (vh.divider != null) {
            vh.divider.setVisibility(View.GONE);
        }

        // batchId is a long and is printed as plain digits, e.g. 42 gives "Lote ID: 42".
        if (vh.batchText != null) {
            vh.batchText.setText("Lote ID: " + pinItem.batchId);
            vh.batchText.setVisibility(View.VISIBLE);
        }
    }
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_pin_generated, parent, false);

        PinItemViewHolder vh = new PinItemViewHolder(itemView);
        // findViewById returns null for an id the inflated layout does not contain, which is why
        // every bind step checks for null.
        vh.pinText = itemView.findViewById(R.id.pin_text);
        vh.pinLabel = itemView.findViewById(R.id.pin_label);
        vh.profileText = itemView.findViewById(R.id.profile_text);
        vh.divider = itemView.findViewById(R.id.divider);
        vh.batchText = itemView.findViewById(R.id.batch_text);

        return vh;
    }
}
