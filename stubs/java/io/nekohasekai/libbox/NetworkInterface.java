// Stand-in for the VPN core's API (libbox), which no registry here serves: one network interface of the device, as the app describes it.
package io.nekohasekai.libbox;

public class NetworkInterface {
    public int index;
    public String name;
    public int mtu;
    public StringIterator addresses;
    public int type;
    public int flags;
    public StringIterator dnsServer;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMTU(int mtu) {
        this.mtu = mtu;
    }

    public void setAddresses(StringIterator addresses) {
        this.addresses = addresses;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDNSServer(StringIterator dnsServer) {
        this.dnsServer = dnsServer;
    }
}
