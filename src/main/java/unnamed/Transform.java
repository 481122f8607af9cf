package unnamed;

/**
 * A function of one argument; each implementation casts the receiver itself.
 */
public interface Transform extends FunctionType {
    Object invoke(Object receiver);
}
