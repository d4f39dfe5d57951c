/*
 * Holds one stored batch's values in final fields set once by the constructor, so an instance
 * never changes after it is built.
 */
package app.hotspot.tasks;

/**
 * One row of the batches table. number is the batch id.
 */
public final class BatchItem {
    public final int number;
    public final String batchName;
    public final String profileName;
    public final String validity;
    public final String createdAt;
    public final int quantity;

    /**
     * Takes the values in field order and checks none of them; null strings are stored as given.
     */
    public BatchItem(int number, String batchName, String profileName, String validity, String createdAt, int quantity) {
        this.number = number;
        this.batchName = batchName;
        this.profileName = profileName;
        this.validity = validity;
        this.createdAt = createdAt;
        this.quantity = quantity;
    }
}
