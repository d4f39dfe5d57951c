/*
 * Writes and reads a parcel as a sequence of id-tagged fields, each laid out as a size int, then
 * an id int, then the field's data. On the write side, beginField opens a field and patches the
 * size of the one before it. On the read side, seekToField walks the headers forward from
 * readPosition. createChild makes a nested stream over the same parcel that shares the three
 * caches with its parent and has a prefix indented by two more spaces.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelFieldStream extends ParcelWriterBase
{
    public final Parcel parcel;
    /**
     * Offset of the next unread field header; seekToField advances it by each header's size.
     */
    public int readPosition;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    /**
     * Maps each opened field id to the offset of its size slot so that size can be back-patched
     * later; opening the same id again overwrites the offset.
     */
    public final SparseIntArray fieldOffsets = new SparseIntArray();
    /**
     * A value of -1 means no field has been opened yet, so beginField has no earlier size to
     * patch.
     */
    public int currentFieldId = -1;
    /**
     * Id taken from the last header read, or -1 before any header has been read.
     */
    public int readFieldId = -1;
    
    public ParcelFieldStream(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }
    
    public ParcelFieldStream(Parcel parcel, int startPosition, int endPosition, String prefix, ArrayMap typeCache, ArrayMap dataCache, ArrayMap indexCache) {
        super(typeCache, dataCache, indexCache);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.readPosition = startPosition;
        this.prefix = prefix;
    }
    
    @Override
    public ParcelFieldStream createChild() {
        final Parcel parcel = this.parcel;
        final int dataPosition = parcel.dataPosition();
        int readPosition;
        // If nothing has been read yet, the child reaches to the parent's end; otherwise it ends
        // at the parent's next unread header.
        if ((readPosition = this.readPosition) == this.startPosition) {
            readPosition = this.endPosition;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(this.prefix);
        sb.append("  ");
        return new ParcelFieldStream(parcel, dataPosition, readPosition, sb.toString(), this.typeCache, this.dataCache, this.indexCache);
    }
    
    // Each field is stored as a [size][id] header followed by its data; skip fields until the id matches.
    @Override
    public boolean seekToField(final int n) {
        int readPosition;
        while ((readPosition = this.readPosition) < this.endPosition) {
            final int readFieldId = this.readFieldId;
            if (readFieldId == n) {
                return true;
            }
            // Ids are compared as decimal strings, so the search stops once the last header's id
            // sorts after n as text: readFieldId 3 and n 12 give "3" > "12" and return false,
            // while the starting -1 sorts before any digit and never stops the loop.
            if (String.valueOf(readFieldId).compareTo(String.valueOf(n)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(readPosition);
            final Parcel parcel = this.parcel;
            final int size = parcel.readInt();
            this.readFieldId = parcel.readInt();
            // The size counts from the start of the header, so adding it moves readPosition onto
            // the next header.
            this.readPosition += size;
        }
        return this.readFieldId == n;
    }
    
    // Back-patches the size of the previous field, then writes a placeholder header for the new one.
    @Override
    public void beginField(final int value) {
        final int currentFieldId = this.currentFieldId;
        final SparseIntArray fieldOffsets = this.fieldOffsets;
        final Parcel parcel = this.parcel;
        if (currentFieldId >= 0) {
            final int fieldStart = fieldOffsets.get(currentFieldId);
            final int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(fieldStart);
            // The stored size spans header plus data: a field opened at offset 100 with the parcel
            // now at 140 gets size 40.
            parcel.writeInt(dataPosition - fieldStart);
            parcel.setDataPosition(dataPosition);
        }
        this.currentFieldId = value;
        fieldOffsets.put(value, parcel.dataPosition());
        // Zero placeholder for the size, overwritten when the next field begins.
        parcel.writeInt(0);
        parcel.writeInt(value);
    }
}
