/*
 * Two static checks: an equality where null equals only null, and a bound check on the end of a
 * range.
 */
package unnamed;

public abstract class ArrayHelpers {
    // Null-safe equality: two nulls are equal.
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * A toIndex equal to size passes as an exclusive end; only a larger one throws through
     * Throwers.
     */
    public static void checkLength(int toIndex, int size) {
        if (toIndex > size) {
            Throwers.throwIndexOutOfBounds("toIndex (", toIndex, ") is greater than size (", size, ").");
        }
    }
}
