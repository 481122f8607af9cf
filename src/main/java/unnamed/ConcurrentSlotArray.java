/*
 * Holds slots in an AtomicReferenceArray that grows on demand. Reads past the end return null
 * instead of throwing. A write past the end copies the slots into a larger array and then
 * publishes it through the volatile field.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ConcurrentSlotArray {
    /**
     * Replaced whenever it grows and never shrinks. Readers take one snapshot of it per call.
     */
    private volatile AtomicReferenceArray<Object> array;

    public ConcurrentSlotArray(int initialSize) {
        this.array = new AtomicReferenceArray(initialSize);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray a = this.array;
        if (index < a.length()) {
            return a.get(index);
        }
        return null;
    }

    public final void set(int index, SlotValue value) {
        AtomicReferenceArray<Object> current = this.array;
        int length = current.length();
        if (index < length) {
            current.set(index, value);
            return;
        }
        // The new size is the larger of double the length and index + 1. With length 4, index 5
        // gives 8 and index 10 gives 11; with length 0, it is index + 1.
        AtomicReferenceArray grown = new AtomicReferenceArray((index + 1 < length * 2) ? length * 2 : index + 1);
        for (int i = 0; i < length; i++) {
            grown.set(i, current.get(i));
        }
        grown.set(index, value);
        // Assigned only after every slot is copied, so a reader sees either the old array or a
        // fully filled new one.
        this.array = grown;
    }
}
