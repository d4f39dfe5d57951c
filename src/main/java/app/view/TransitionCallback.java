/*
 * Listens to a transition in one of two modes chosen by constructor. Kind 0, given a transition,
 * runs that transition's animators when the observed one ends. Kind 1 drives a BatchEntry: it
 * starts the batch on the first child start and ends it when the last child ends. Both modes
 * remove themselves from the transition that finished.
 */
package app.view;

public final class TransitionCallback extends ApiRequestRunnable {
    public final int kind;
    public SceneTransition transition;

    public TransitionCallback() {
        this.kind = 1;
    }

    @Override
    public final void onEnd(SceneTransition sceneTransition) {
        switch (this.kind) {
            case 0:
                this.transition.runAnimators();
                sceneTransition.removeListener(this);
                return;
            default:
                BatchEntry batchEntry = (BatchEntry) this.transition;
                // remaining counts children not yet ended; from 3, the third onEnd brings it to 0,
                // which clears started and calls end once.
                int i = batchEntry.remaining - 1;
                batchEntry.remaining = i;
                if (i == 0) {
                    batchEntry.started = false;
                    batchEntry.end();
                }
                sceneTransition.removeListener(this);
                return;
        }
    }

    @Override
    public void onStart(SceneTransition sceneTransition) {
        switch (this.kind) {
            case 0:
                break;
            default:
                BatchEntry batchEntry = (BatchEntry) this.transition;
                // Every child reports its start, so the flag makes the batch start run only for
                // the first one.
                if (!batchEntry.started) {
                    batchEntry.start();
                    batchEntry.started = true;
                    return;
                }
                return;
        }
    }

    public TransitionCallback(SceneTransition transition) {
        this.kind = 0;
        this.transition = transition;
    }
}
