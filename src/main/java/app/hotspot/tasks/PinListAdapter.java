/*
 * Shows a list of PIN strings as RecyclerView rows and repeats the same profile name, validity
 * text and batch label on every row. It inflates the item_pin_generated layout shared with
 * PinItemAdapter but maps the ids differently: pin_label is held as divider and is hidden, while
 * the view with id divider becomes validityText and shows the validity line.
 */
package app.hotspot.tasks;

import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.PinListActivity;
import com.evsavia.HotSpotKey.R;

import java.util.ArrayList;
import java.util.List;

public final class PinListAdapter extends RecyclerView.Adapter {
    @NonNull public final List pins;
    @NonNull public final String profileName;
    @NonNull public final String validity;
    @NonNull public final PinListActivity activity;
    public PinListAdapter(@NonNull PinListActivity activity, @NonNull ArrayList pins,
                   @NonNull String profileName, @NonNull String validity) {
        this.activity = activity;
        // The list is kept by reference without copying, so getItemCount follows its current size.
        this.pins = pins;
        this.profileName = profileName;
        this.validity = validity;
    }

    @Override
    public final int getItemCount() {
        return pins.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PinListViewHolder vh = (PinListViewHolder) holder;
        // Each element is cast to String, and a non-String element throws ClassCastException here.
        String pin = (String) pins.get(position);

        if (vh.pinText != null) {
            vh.pinText.setText("PIN: " + pin);
            vh.pinText.setVisibility(View.VISIBLE);
        }

        if (vh.divider != null) {
            vh.divider.setVisibility(View.GONE);
        }

        if (vh.profileText != null) {
            vh.profileText.setText("Perfil: " + profileName);
            vh.profileText.setVisibility(View.VISIBLE);
        }

        if (vh.validityText != null) {
            vh.validityText.setText("Validez: " + validity);
            vh.validityText.setVisibility(View.VISIBLE);
        }

        if (vh.batchText != null) {
            // The batch number is read from the activity at bind time, so a row rebound after it
            // changes shows the new value.
            vh.batchText.setText("Lote: Hkey-" + activity.batch.number);
            vh.batchText.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_pin_generated, parent, false);

        PinListViewHolder vh = new PinListViewHolder(itemView);
        // Lookups return null for ids missing from the layout. The null checks in onBindViewHolder
        // skip such fields.
        vh.pinText = itemView.findViewById(R.id.pin_text);
        vh.divider = itemView.findViewById(R.id.pin_label);
        vh.profileText = itemView.findViewById(R.id.profile_text);
        vh.validityText = itemView.findViewById(R.id.divider);
        vh.batchText = itemView.findViewById(R.id.batch_text);
        return vh;
    }
}
