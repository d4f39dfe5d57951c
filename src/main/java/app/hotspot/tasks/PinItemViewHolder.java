package app.hotspot.tasks;

import W.Z;

import android.view.View;
import android.widget.TextView;

/**
 * Views are assigned by PinItemAdapter after construction, and any of them may stay null.
 */
public final class PinItemViewHolder extends Z {
    public TextView pinText, profileText, pinLabel, divider, batchText;
    public PinItemViewHolder(View itemView) {
        super(itemView);
    }
}
