package app.view;

/**
 * Listener of a transition's start and end.
 */
public abstract class ApiRequestRunnable {
    /**
     * Both callbacks do nothing by default, so subclasses override only the ones they need.
     */
    public void onStart(SceneTransition sceneTransition) {
    }

    public void onEnd(SceneTransition sceneTransition) {
    }
}
