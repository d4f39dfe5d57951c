/*
 * A mutable row record holding one generated PIN, its profile name and batch id, read by
 * PinItemAdapter.
 */
package app.hotspot.tasks;

public final class PinItem {
    public String pin;
    public String profile;
    public long batchId;
}
