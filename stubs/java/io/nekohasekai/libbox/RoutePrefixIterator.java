// Stand-in for the VPN core's API (libbox), which no registry here serves: route prefixes handed to the app.
package io.nekohasekai.libbox;

import java.util.Iterator;
import java.util.List;

public final class RoutePrefixIterator {
    private final Iterator<RoutePrefix> iterator;

    public RoutePrefixIterator(List<RoutePrefix> prefixes) {
        this.iterator = prefixes.iterator();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public RoutePrefix next() {
        return iterator.next();
    }
}
