/*
 * Static helpers that each build a message and throw the matching exception. Every one of them
 * always throws. Each is declared void, so callers add an unreachable return after the call to
 * satisfy the compiler. The overloads join the pieces in argument order with no separators: ("at
 * ", 3, " of ", 5) yields "at 3 of 5".
 */
package unnamed;

import java.io.IOException;

public final class Throwers {
    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIndexOutOfBounds(String string, int i) {
        throw new IndexOutOfBoundsException(new StringBuilder(string).append(i).toString());
    }

    /**
     * The message is string, i, obj and index appended in that order.
     */
    public static void throwIndexOutOfBounds(String string, int i, Object obj, int index) {
        StringBuilder stringBuilder = new StringBuilder(string);
        stringBuilder.append(i);
        stringBuilder.append(obj);
        stringBuilder.append(index);
        throw new IndexOutOfBoundsException(stringBuilder.toString());
    }

    public static void throwIndexOutOfBounds(String string, int i, Object obj, int index, Object suffix) {
        throw new IndexOutOfBoundsException(new StringBuilder(string).append(i).append(obj).append(index).append(suffix).toString());
    }


    public static void throwIllegalState(String string) {
        throw new IllegalStateException(string);
    }

    public static void throwIllegalArgument(String string, int i, Object obj, int index) {
        String message = new StringBuilder(string).append(i).append(obj).append(index).toString();
        throw new IllegalArgumentException(message);
    }
    public static void throwIllegalArgument(String string) {
        throw new IllegalArgumentException(string);
    }
    public static void throwIllegalArgument(String string, int i, Object obj) {
        String message = new StringBuilder(string).append(i).append(obj).toString();
        throw new IllegalArgumentException(message);
    }
    public static void throwIllegalState(String string, Object obj) {
        String message = new StringBuilder(string).append(obj).toString();
        throw new IllegalStateException(message);
    }

    /**
     * This is the only helper that declares a checked exception, so callers must handle or declare
     * IOException.
     */
    public static void throwIOException(String string, Object obj) throws IOException {
        String message = new StringBuilder(string).append(obj).toString();
        throw new IOException(message);
    }

    /**
     * NoSuchFieldException is checked. It is thrown inside the try and immediately caught, then
     * rethrown through sneakyRethrow, so this method needs no throws clause.
     */
    public static void throwNoSuchField(String string, Object obj) {
        try {
            String message = new StringBuilder(string).append(obj).toString();
            throw new NoSuchFieldException(message);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Generic erasure makes the cast to T a no-op, letting checked throwables escape undeclared.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
