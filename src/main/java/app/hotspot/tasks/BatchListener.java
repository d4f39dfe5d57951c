package app.hotspot.tasks;

/**
 * The screen that lists the batches and whose row buttons act on them.
 */
public interface BatchListener {
}
