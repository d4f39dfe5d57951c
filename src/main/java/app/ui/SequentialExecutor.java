/*
 * scheduleNext has an empty body; AppTask kind 13 calls it after each wrapped task.
 */
package app.ui;

public final class SequentialExecutor {
    public final void scheduleNext() {
    }
}
