/*
 * Base transition type with a shallow clone and empty hooks for pausing, capturing values, running
 * and removing listeners.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the transitions that SceneTransitions would run. No screen of the app starts one, so
 * it holds no animation engine.
 */
public class SceneTransition implements Cloneable {

    @Override
    public SceneTransition clone() {
        try {
            // Object.clone copies fields shallowly, so a cloned BatchEntry shares the same
            // transitions list. Because the class is Cloneable, the catch is never reached.
            return (SceneTransition) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void pause(View sceneRoot) {
    }

    public void captureValues(ViewGroup sceneRoot, boolean start) {
    }

    public void runAnimators() {
    }

    public void removeListener(ApiRequestRunnable listener) {
    }
}
