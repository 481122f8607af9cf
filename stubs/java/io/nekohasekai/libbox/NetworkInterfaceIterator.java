// Stand-in for the VPN core's API (libbox), which no registry here serves: network interfaces handed to the core.
package io.nekohasekai.libbox;

public interface NetworkInterfaceIterator {
    boolean hasNext();

    NetworkInterface next();
}
