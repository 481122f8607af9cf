package unnamed;

/**
 * A function of two arguments.
 */
public interface BiTransform {
    Object invoke(Object first, Object second);
}
