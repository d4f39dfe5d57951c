/*
 * Closes the activity passed as target when the view is clicked.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

/**
 * Kind 4 is the batch list's action button: it closes the list, back to the screen that opened it.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // The switch has only a default branch, so every kind finishes target, which must be
            // an Activity.
            default:
                ((Activity) this.target).finish();
                return;
        }
    }
}
