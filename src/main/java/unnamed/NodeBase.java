/*
 * Abstract TreeNodeBase subtype that only adds the int constant NONE, equal to zero.
 */
package unnamed;

public abstract class NodeBase extends TreeNodeBase {
    public static final int NONE = 0;
}
