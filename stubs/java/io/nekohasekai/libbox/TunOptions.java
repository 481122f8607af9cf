// Stand-in for the VPN core's API (libbox), which no registry here serves: what the core asks of the tun.
package io.nekohasekai.libbox;

import java.util.Iterator;
import java.util.List;

/**
 * Holds only MTU, addresses, auto-route and DNS servers; libbox's TunOptions also reports route
 * ranges, package filters and an HTTP proxy, which this stub lacks.
 */
public final class TunOptions {
    private final int mtu;
    private final List<RoutePrefix> inet4Address;
    private final List<RoutePrefix> inet6Address;
    private final boolean autoRoute;
    private final List<String> dnsServerAddress;

    public TunOptions(int mtu, List<RoutePrefix> inet4Address, List<RoutePrefix> inet6Address, boolean autoRoute, List<String> dnsServerAddress) {
        this.mtu = mtu;
        this.inet4Address = inet4Address;
        this.inet6Address = inet6Address;
        this.autoRoute = autoRoute;
        this.dnsServerAddress = dnsServerAddress;
    }

    public int getMTU() {
        return mtu;
    }

    public RoutePrefixIterator getInet4Address() {
        return new RoutePrefixIterator(inet4Address);
    }

    public RoutePrefixIterator getInet6Address() {
        return new RoutePrefixIterator(inet6Address);
    }

    public boolean getAutoRoute() {
        return autoRoute;
    }

    public StringIterator getDNSServerAddress() {
        Iterator<String> iterator = dnsServerAddress.iterator();
        return new StringIterator() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public String next_2() {
                return iterator.next();
            }
        };
    }
}
