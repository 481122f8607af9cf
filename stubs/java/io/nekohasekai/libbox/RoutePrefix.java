// Stand-in for the VPN core's API (libbox), which no registry here serves: an address with its prefix length.
package io.nekohasekai.libbox;

public final class RoutePrefix {
    private final String address;
    private final int prefix;

    // From "address/prefix".
    public RoutePrefix(String cidr) {
        int slash = cidr.indexOf('/');
        this.address = cidr.substring(0, slash);
        this.prefix = Integer.parseInt(cidr.substring(slash + 1));
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }
}
