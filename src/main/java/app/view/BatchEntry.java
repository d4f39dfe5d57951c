/*
 * Groups SceneTransitions in a list, along with flags for ordering and progress.
 */
package app.view;

import java.util.ArrayList;

/**
 * A set of transitions run together or one after another.
 */
public final class BatchEntry extends SceneTransition {
    public ArrayList transitions;
    public boolean started;
    public int flags;
    public boolean sequential;
    public int remaining;

    public final void addTransition(SceneTransition transition) {
        // transitions must hold a list before this call; the class never creates one, so adding to
        // a null list throws NullPointerException.
        this.transitions.add(transition);
    }

    public final void start() {
    }

    public final void end() {
    }
}
