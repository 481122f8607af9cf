/*
 * An abstract NodeSource that implements none of the inherited methods itself.
 */
package unnamed;

public abstract class TreeNodeBase implements NodeSource {
}
