/*
 * Attaches to a scene root and its view tree, keeping a transition and its root.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Waits for a scene root's next draw to run its transition.
 */
public final class PendingTransitionListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    public SceneTransition transition;
    public ViewGroup sceneRoot;

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }

    /**
     * Returning true lets the pending frame draw; returning false would cancel it.
     */
    @Override
    public final boolean onPreDraw() {
        return true;
    }
}
