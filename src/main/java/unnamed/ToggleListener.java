package unnamed;

/**
 * Told when the Flutter UI is displayed and when it no longer is.
 */
public interface ToggleListener {
    void activate();

    void deactivate();
}
