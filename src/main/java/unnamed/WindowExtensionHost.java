package unnamed;

/**
 * Its class loader is the one the device's window extensions are looked up through.
 */
public final class WindowExtensionHost {
}
