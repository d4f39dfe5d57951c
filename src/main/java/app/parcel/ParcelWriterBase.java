/*
 * Keeps three caches that are shared by reference between a stream and the children it creates.
 */
package app.parcel;

import androidx.collection.ArrayMap;

/**
 * Base of the Parcel field streams, with the caches that a stream shares with its children.
 */
public abstract class ParcelWriterBase {
    public final ArrayMap typeCache;
    public final ArrayMap dataCache;
    public final ArrayMap indexCache;

    /**
     * The maps are stored, not copied, so a child built with them sees the parent's entries.
     */
    public ParcelWriterBase(ArrayMap typeCache, ArrayMap dataCache, ArrayMap indexCache) {
        this.typeCache = typeCache;
        this.dataCache = dataCache;
        this.indexCache = indexCache;
    }

    /**
     * Subclasses return the child stream and decide which maps it shares.
     */
    public abstract ParcelWriterBase createChild();

    public abstract boolean seekToField(int fieldId);

    public abstract void beginField(int fieldId);
}
