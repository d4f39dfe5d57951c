/*
 * A SceneTransition that stores one int mode, fixed at construction.
 */
package app.view;

public final class ModeTransition extends SceneTransition {
    public final int mode;

    public ModeTransition(int mode) {
        this.mode = mode;
    }
}
