/*
 * Feeds a Java list to the core as a one-pass iterator, taking the list's iterator once at
 * construction. next and next_2 cast each element to the type asked for and never look at kind. An
 * element of the wrong type therefore throws ClassCastException.
 */
package unnamed;

import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.StringIterator;

import java.util.Iterator;
import java.util.List;

/**
 * Hands a list to the core: kind 1 holds NetworkInterfaces, kind 2 Strings.
 */
public final class ListWrapper implements NetworkInterfaceIterator, StringIterator {
    public final Iterator iterator;
    public final int kind;

    public ListWrapper(List list, int kind) {
        this.iterator = list.iterator();
        this.kind = kind;
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final NetworkInterface next() {
        return (NetworkInterface) iterator.next();
    }

    @Override
    public final String next_2() {
        return (String) iterator.next();
    }
}
