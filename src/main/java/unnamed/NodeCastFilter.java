/*
 * Shared one-argument function that passes a NodeSource through when it is a TreeNodeBase and
 * returns null for any other.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

public final class NodeCastFilter extends Lambda implements Transform {
    public static final NodeCastFilter INSTANCE = new NodeCastFilter(1);

    @Override
    public final Object invoke(Object o) {
        NodeSource source = (NodeSource) o;
        return source instanceof TreeNodeBase ? source : null;
    }

    public NodeCastFilter(int arity) {
        super(arity);
    }
}
