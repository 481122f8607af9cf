/*
 * Static helpers for copying a half-open index range between arrays and for reading an array's
 * first element.
 */
package unnamed;

import java.util.NoSuchElementException;

public abstract class ArrayUtils extends ArrayHelpers {
    public static final <T> void copyRange(T[] source, T[] destination, int destinationOffset, int startIndex, int endIndex) {
        // startIndex 2 and endIndex 5 copy elements 2 to 4 into destination, starting at
        // destinationOffset.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static <T> T firstOrThrow(T[] array) {
        if (array.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return array[0];
    }
}
