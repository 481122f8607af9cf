/*
 * Declares no methods; implementers take on nothing but the type.
 */
package unnamed;

public interface KeyEventCallback {
}
