/*
 * Holds one process-wide default buffer size, read once from a system property when the class
 * initializes.
 */
package unnamed;

public final class ChannelDefaults {
    public static final int DEFAULT_BUFFER_SIZE;
    public static final ChannelDefaults INSTANCE = new ChannelDefaults();

    static {
        DEFAULT_BUFFER_SIZE = (int) SystemPropertyReader.readLong("kotlinx.coroutines.channels.defaultBuffer", 64L, 1L, 2147483646L);
    }
}
