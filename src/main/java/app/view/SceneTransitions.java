/*
 * Starts scene transitions on a FrameLayout root. beginTransition skips roots that are already
 * listed or not yet laid out. Otherwise it clones the given transition, or a default set, and
 * pauses transitions already running on that root. It then captures start values and hands the
 * clone to a PendingTransitionListener that waits for attach-state and pre-draw callbacks. Running
 * transitions live in a per-thread ArrayMap keyed by root and held through a weak reference.
 */
package app.view;

import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.evsavia.HotSpotKey.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SceneTransitions {
    public static final BatchEntry defaultTransitionSet;
    public static final ArrayList attachedViews;
    public static final ThreadLocal runningTransitions;

    static {
        // The default set holds ModeTransition(2), then BasicTransition, then ModeTransition(1),
        // with sequential false.
        BatchEntry batchEntry = new BatchEntry();
        batchEntry.transitions = new ArrayList();
        batchEntry.started = false;
        batchEntry.flags = 0;
        batchEntry.sequential = false;
        batchEntry.addTransition(new ModeTransition(2));
        batchEntry.addTransition(new BasicTransition());
        batchEntry.addTransition(new ModeTransition(1));
        defaultTransitionSet = batchEntry;
        runningTransitions = new ThreadLocal();
        attachedViews = new ArrayList();
    }

    public static void beginTransition(FrameLayout frameLayout, SceneTransition transition) {
        if (attachedViews.contains(frameLayout) || !frameLayout.isLaidOut()) {
            return;
        }
        // The root is listed before any other work, so a repeat call for it returns early while it
        // stays listed.
        attachedViews.add(frameLayout);
        // Each call gets its own clone, so captured values never land on the shared default or the
        // caller's instance.
        SceneTransition clone = (transition != null ? transition : defaultTransitionSet).clone();
        ArrayList running = (ArrayList) getRunningTransitions().getOrDefault(frameLayout, null);
        // Every transition already running for this root is paused before the clone captures its
        // start values.
        if (running != null && running.size() > 0) {
            int size = running.size();
            int i = 0;
            while (i < size) {
                Object runningTransition = running.get(i);
                i++;
                ((SceneTransition) runningTransition).pause(frameLayout);
            }
        }
        clone.captureValues(frameLayout, true);
        // a scene root that already carries a scene tag is rejected
        if (frameLayout.getTag(R.id.scene_tag) != null) {
            throw new ClassCastException();
        }
        frameLayout.setTag(R.id.scene_tag, null);
        // One listener object is registered for both attach-state changes and pre-draw, carrying
        // the clone and its root.
        PendingTransitionListener listener = new PendingTransitionListener();
        listener.transition = clone;
        listener.sceneRoot = frameLayout;
        frameLayout.addOnAttachStateChangeListener(listener);
        frameLayout.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public static ArrayMap getRunningTransitions() {
        // A missing or cleared reference yields a fresh empty map stored for this thread, so
        // earlier entries are lost once collected.
        WeakReference weakReference = (WeakReference) runningTransitions.get();
        if (weakReference != null) {
            ArrayMap cached = (ArrayMap) weakReference.get();
            if (cached != null) {
                return cached;
            }
        }
        ArrayMap transitions = new ArrayMap();
        runningTransitions.set(new WeakReference(transitions));
        return transitions;
    }
}
