/*
 * Adapts an Android VpnService subclass to the libbox PlatformInterface and CommandServerHandler
 * callbacks. openTun builds the tunnel device with VpnService.Builder and stores its descriptor on
 * the service, autoDetectInterfaceControl protects sockets, and getInterfaces reports the device's
 * physical interfaces. startDefaultInterfaceMonitor registers a ConnectivityManager callback, then
 * pushes the network chosen by findBestNetwork through notifyDefaultInterface.
 * isUsablePhysicalNetwork and notifyDefaultInterface both skip VPN and tun networks. The remaining
 * hooks return fixed values, do nothing, or throw UnsupportedOperationException.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ddlink.app.OceanVpnService;

import io.nekohasekai.libbox.BridgeOptions;
import io.nekohasekai.libbox.BridgeSession;
import io.nekohasekai.libbox.CommandServerHandler;
import io.nekohasekai.libbox.ConnectionOwner;
import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.LocalDNSTransport;
import io.nekohasekai.libbox.NeighborUpdateListener;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.Notification;
import io.nekohasekai.libbox.PlatformInterface;
import io.nekohasekai.libbox.PlatformUser;
import io.nekohasekai.libbox.RoutePrefix;
import io.nekohasekai.libbox.RoutePrefixIterator;
import io.nekohasekai.libbox.ShellSession;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.SystemProxyStatus;
import io.nekohasekai.libbox.TunOptions;
import io.nekohasekai.libbox.WIFIState;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PlatformBridge implements PlatformInterface, CommandServerHandler {
    /**
     * Every platform call goes through this service: socket protection, the tunnel builder, system
     * services and the network callback.
     */
    public final OceanVpnService service;

    public PlatformBridge(OceanVpnService service) {
        this.service = service;
    }

    /**
     * No local DNS transport is supplied, no network-extension or include-all-networks mode is
     * reported, and DNS cache clearing does nothing.
     */
    @Override
    public LocalDNSTransport localDNSTransport() {
        return null;
    }

    @Override
    public boolean underNetworkExtension() {
        return false;
    }

    @Override
    public boolean includeAllNetworks() {
        return false;
    }

    @Override
    public void clearDNSCache() {
    }

    @Override
    public boolean usePlatformAutoDetectInterfaceControl() {
        return true;
    }

    @Override
    public void autoDetectInterfaceControl(int fd) {
        // protect keeps this socket's traffic off the VPN so it goes straight to the underlying
        // network; a false result becomes an IllegalStateException that names the fd.
        if (!this.service.protect(fd)) {
            throw new IllegalStateException("VpnService.protect(" + fd + ") failed");
        }
    }

    @Override
    public int openTun(TunOptions options) throws PackageManager.NameNotFoundException {
        Objects.requireNonNull(options);
        OceanVpnService oceanVpnService = this.service;
        // The MTU comes from the options, and this app's own package is disallowed so its traffic
        // does not re-enter the tunnel.
        VpnService.Builder builder = oceanVpnService.new Builder().setSession("Northwind").setMtu(options.getMTU()).addDisallowedApplication(oceanVpnService.getPackageName());
        // On Android 10 and later, BuilderCompat applies further builder settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BuilderCompat.configure(builder);
        }
        // Each IPv4 and IPv6 prefix from the options becomes a tunnel address with its prefix
        // length.
        RoutePrefixIterator inet4Address = options.getInet4Address();
        while (inet4Address.hasNext()) {
            RoutePrefix prefix = inet4Address.next();
            builder.addAddress(prefix.address(), prefix.prefix());
        }
        RoutePrefixIterator inet6Address = options.getInet6Address();
        while (inet6Address.hasNext()) {
            RoutePrefix prefix6 = inet6Address.next();
            builder.addAddress(prefix6.address(), prefix6.prefix());
        }
        boolean dnsAdded = false;
        // Routes and DNS servers are set only with autoRoute; without it, the tunnel gets
        // addresses but no routes.
        if (options.getAutoRoute()) {
            // Default routes for both address families send all traffic not disallowed above into
            // the tunnel.
            builder.addRoute("0.0.0.0", 0);
            builder.addRoute("::", 0);
            StringIterator dnsServerAddress = options.getDNSServerAddress();
            // Only IPv4 DNS servers are passed to the builder
            while (dnsServerAddress.hasNext()) {
                String dnsServer = dnsServerAddress.next_2();
                // Empty strings and any entry containing a colon, which covers IPv6 literals, are
                // skipped, so a list of only IPv6 servers adds none.
                if (dnsServer.length() > 0 && dnsServer.indexOf(':', 0) < 0) {
                    builder.addDnsServer(dnsServer);
                    dnsAdded = true;
                }
            }
            // When no IPv4 server was accepted, a fixed fallback server is added, so the tunnel
            // always has a DNS server under autoRoute.
            if (!dnsAdded) {
                builder.addDnsServer("172.19.0.2");
            }
        }
        // establish returns null when the app is not prepared for VPN, for example when permission
        // was never granted or was revoked.
        ParcelFileDescriptor descriptor = builder.establish();
        if (descriptor != null) {
            // The service keeps the ParcelFileDescriptor, and only its raw int fd is given to
            // libbox.
            this.service.tunInterface = descriptor;
            Log.i("NorthwindVPN", "openTun established fd=" + descriptor.getFd() + " mtu=" + options.getMTU());
            return descriptor.getFd();
        }
        // A null descriptor is reported through Throwers; 0 is returned only if that call comes
        // back.
        Throwers.throwIllegalState("vpn_permission_denied");
        return 0;
    }

    /**
     * No platform bridge, shell, SSH agent or SFTP support: these hooks return false, empty
     * strings or -1, and the session methods throw UnsupportedOperationException.
     */
    @Override
    public boolean usePlatformBridge() {
        return false;
    }

    @Override
    public BridgeSession createBridge(BridgeOptions bridgeOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String tailscaleHostname() {
        return "";
    }

    @Override
    public void writeDebugMessage(String str) {
    }

    @Override
    public boolean usePlatformShell() {
        return false;
    }

    @Override
    public void checkPlatformShell() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PlatformUser lookupUser(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ShellSession openShellSession(PlatformUser user, String command, StringIterator envs, String cwd, int cols, int rows) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String lookupSFTPServer() {
        return "";
    }

    @Override
    public String readSystemSSHHostKey() {
        return "";
    }

    @Override
    public int connectSSHAgent() {
        return -1;
    }

    /**
     * Requests to enable or disable a system proxy are ignored.
     */
    @Override
    public void setSystemProxyEnabled(boolean isEnabled) {
    }

    @Override
    public void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
        Objects.requireNonNull(listener);
        OceanVpnService oceanVpnService = this.service;
        oceanVpnService.unregisterNetwork();
        ConnectivityManager connectivityManager = oceanVpnService.getSystemService(ConnectivityManager.class);
        // Without a ConnectivityManager, nothing is registered and the listener is not notified.
        if (connectivityManager == null) {
            return;
        }
        DefaultNetworkCallback defaultNetworkCallback = new DefaultNetworkCallback(listener, connectivityManager, oceanVpnService, this);
        // Only networks that have internet access and are not VPNs are requested, which keeps the
        // tunnel itself out of the results.
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build();
        oceanVpnService.networkCallback = defaultNetworkCallback;
        // Android 12 and later get a best-matching callback delivered on the service's handler;
        // older versions use requestNetwork without a handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            connectivityManager.registerBestMatchingNetworkCallback(request, defaultNetworkCallback, oceanVpnService.handler);
        } else {
            connectivityManager.requestNetwork(request, defaultNetworkCallback);
        }
        // The current best network is pushed at once rather than waiting for the first callback; a
        // null result reports the interface as lost.
        notifyDefaultInterface(listener, connectivityManager, oceanVpnService, findBestNetwork(connectivityManager));
    }

    @Override
    public void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
        Objects.requireNonNull(listener);
        OceanVpnService oceanVpnService = this.service;
        // Stopping only unregisters through the service.
        oceanVpnService.unregisterNetwork();
    }

    @Override
    public NetworkInterfaceIterator getInterfaces() throws SocketException {
        // Builds one libbox NetworkInterface for each interface that is up, is not loopback, has a
        // name not starting with tun, and has at least one address.
        ArrayList interfaces = new ArrayList();
        ConnectivityManager connectivityManager = this.service.getSystemService(ConnectivityManager.class);
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        // A null enumeration from getNetworkInterfaces ends the loop at once, giving an empty
        // list.
        while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
            NetworkInterface nextElement = networkInterfaces.nextElement();
            if (nextElement.isUp() && !nextElement.isLoopback()) {
                String name = nextElement.getName();
                if (!name.startsWith("tun")) {
                    ArrayList addresses = new ArrayList();
                    Iterator<InterfaceAddress> it = nextElement.getInterfaceAddresses().iterator();
                    while (it.hasNext()) {
                        InterfaceAddress next = it.next();
                        InetAddress address = next.getAddress();
                        String hostAddress = address.getHostAddress();
                        if (hostAddress != null) {
                            // Strip the IPv6 scope suffix
                            int indexOf = hostAddress.indexOf('%', 0);
                            if (indexOf != -1) {
                                hostAddress = hostAddress.substring(0, indexOf);
                            }
                            short networkPrefixLength = next.getNetworkPrefixLength();
                            // Each entry is text of the form address/prefixLength, such as an IPv4
                            // address with /24.
                            addresses.add(hostAddress + "/" + networkPrefixLength);
                        }
                    }
                    // Interfaces with no address are left out entirely.
                    if (!addresses.isEmpty()) {
                        io.nekohasekai.libbox.NetworkInterface networkInterface = new io.nekohasekai.libbox.NetworkInterface();
                        networkInterface.setIndex(nextElement.getIndex());
                        networkInterface.setName(nextElement.getName());
                        // A non-positive MTU falls back to 1500.
                        networkInterface.setMTU(nextElement.getMTU() > 0 ? nextElement.getMTU() : 1500);
                        networkInterface.setAddresses(new ListWrapper(addresses, 2));
                        // Type by name prefix: wlan -> 0, rmnet/ccmni -> 1, eth -> 2, others -> 3
                        int type = 1;
                        if (name.startsWith("wlan")) {
                            type = 0;
                        } else {
                            if (!name.startsWith("rmnet")) {
                                if (!name.startsWith("ccmni")) {
                                    type = name.startsWith("eth") ? 2 : 3;
                                }
                            }
                        }
                        networkInterface.setType(type);
                        // Bit 1 is always set, since only up interfaces reach this point; a
                        // multicast-capable one gets 1 | 16 = 17.
                        networkInterface.setFlags((nextElement.isUp() ? 1 : 0) | (nextElement.supportsMulticast() ? 16 : 0));
                        Network network = null;
                        // The matching Android Network is the first one whose LinkProperties
                        // interface name equals this interface's name.
                        Network[] allNetworks = connectivityManager != null ? connectivityManager.getAllNetworks() : null;
                        if (allNetworks != null) {
                            int length = allNetworks.length;
                            int index = 0;
                            while (true) {
                                if (index >= length) {
                                    break;
                                }
                                Network candidate = allNetworks[index];
                                LinkProperties linkProperties = connectivityManager.getLinkProperties(candidate);
                                if (ArrayHelpers.areEqual(linkProperties != null ? linkProperties.getInterfaceName() : null, nextElement.getName())) {
                                    network = candidate;
                                    break;
                                }
                                index++;
                            }
                        }
                        // Without a matching network, the DNS server list is never set on this
                        // interface.
                        if (network != null) {
                            LinkProperties networkLinkProperties = connectivityManager.getLinkProperties(network);
                            List<InetAddress> dnsServers = networkLinkProperties != null ? networkLinkProperties.getDnsServers() : null;
                            List dnsList;
                            if (dnsServers != null) {
                                ArrayList dnsAddresses = new ArrayList();
                                for (InetAddress inetAddress : dnsServers) {
                                    // Only IPv4 DNS servers are kept, in line with openTun's DNS
                                    // handling.
                                    String dnsHostAddress = inetAddress instanceof Inet4Address ? inetAddress.getHostAddress() : null;
                                    if (dnsHostAddress != null) {
                                        dnsAddresses.add(dnsHostAddress);
                                    }
                                }
                                dnsList = dnsAddresses;
                            } else {
                                // A missing DNS list gives the shared empty list.
                                dnsList = EmptyValues.LIST;
                            }
                            networkInterface.setDNSServer(new ListWrapper(dnsList, 2));
                        }
                        interfaces.add(networkInterface);
                    }
                }
            }
        }
        return new ListWrapper(interfaces, 1);
    }

    /**
     * The notification, interface registration, neighbor monitoring, reload and native-crash hooks
     * are all empty.
     */
    @Override
    public void sendNotification(Notification notification) {
    }

    @Override
    public void cancelNotification(String identifier, int typeID) {
    }

    @Override
    public void registerMyInterface(String name) {
    }

    /**
     * Both return newly built default objects, whatever the arguments.
     */
    @Override
    public SystemProxyStatus getSystemProxyStatus() {
        return new SystemProxyStatus();
    }

    @Override
    public ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) {
        return new ConnectionOwner();
    }

    @Override
    public WIFIState readWIFIState() {
        // No Wi-Fi state is reported.
        return null;
    }

    @Override
    public void startNeighborMonitor(NeighborUpdateListener listener) {
    }

    @Override
    public void closeNeighborMonitor(NeighborUpdateListener listener) {
    }

    @Override
    public void serviceStop() {
        // Stopping is handed to the service's abort, along with a ServiceStopAction.
        this.service.abort(new ServiceStopAction(8));
    }

    @Override
    public void serviceReload() {
    }

    @Override
    public void triggerNativeCrash() {
    }

    /**
     * Usable means the internet and not-VPN capabilities, no VPN transport, and a non-tun
     * interface; a null network or missing capabilities or link properties give false.
     */
    public static final boolean isUsablePhysicalNetwork(ConnectivityManager cm, Network network) {
        String interfaceName;
        if (network != null) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                LinkProperties linkProperties = cm.getLinkProperties(network);
                // The checks run in order, so the interface name is read only when both
                // capabilities and link properties exist.
                if (linkProperties != null && (interfaceName = linkProperties.getInterfaceName()) != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !interfaceName.startsWith("tun")) {
                    return true;
                }
            }
        }
        return false;
    }

    // Active network if usable, else the first usable Wi-Fi network, else the first usable one
    public static Network findBestNetwork(ConnectivityManager cm) {
        // A null active network counts as unusable and leads to the full scan.
        Network active = cm.getActiveNetwork();
        if (isUsablePhysicalNetwork(cm, active)) {
            return active;
        }
        // Usable networks keep getAllNetworks order. With cellular and then Wi-Fi both usable and
        // an unusable active network, Wi-Fi is returned; with none usable, the result is null.
        Network[] allNetworks = cm.getAllNetworks();
        ArrayList usable = new ArrayList();
        Object best = null;
        int length = allNetworks.length;
        int i = 0;
        while (i < length) {
            Network network = allNetworks[i];
            i++;
            if (isUsablePhysicalNetwork(cm, network)) {
                usable.add(network);
            }
        }
        int size = usable.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                break;
            }
            Object next = usable.get(index);
            index++;
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities((Network) next);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                best = (Network) next;
                break;
            }
        }
        if (best == null) {
            if (!usable.isEmpty()) {
                best = usable.get(0);
                return (Network) best;
            }
            best = null;
        }
        return (Network) best;
    }

    public static final void notifyDefaultInterface(InterfaceUpdateListener listener, ConnectivityManager cm, OceanVpnService service, Network network) {
        int index = -1;
        // A null network tells the listener the default interface is gone: empty name, index -1,
        // not expensive.
        if (network == null) {
            Log.w("NorthwindVPN", "default_interface lost");
            listener.updateDefaultInterface("", -1, false, false);
            return;
        }
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
        // VPN networks, networks with no link properties, no interface name or a tun name are
        // ignored without notifying, so the listener keeps its last value.
        if (networkCapabilities != null && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            LinkProperties linkProperties = cm.getLinkProperties(network);
            if (linkProperties != null) {
                String interfaceName = linkProperties.getInterfaceName();
                if (interfaceName != null && !interfaceName.startsWith("tun")) {
                    try {
                        // The index stays -1 if the lookup by name returns null or throws.
                        NetworkInterface netInterface = NetworkInterface.getByName(interfaceName);
                        if (netInterface != null) {
                            index = netInterface.getIndex();
                        }
                    } catch (Throwable ignored) {
                    }
                    // Marked expensive when the network is metered.
                    boolean expensive = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                    try {
                        // Makes this network the tunnel's underlying network for the system; any
                        // failure is ignored so the listener is still updated.
                        service.setUnderlyingNetworks(new Network[]{network});
                    } catch (Throwable ignored) {
                    }
                    Log.i("NorthwindVPN", "default_interface name=" + interfaceName + " idx=" + index + " expensive=" + expensive);
                    // The last argument is false on every call from this method; for example, a
                    // metered interface with index 12 is reported as (name, 12, true, false).
                    listener.updateDefaultInterface(interfaceName, index, expensive, false);
                    return;
                }
            }
        }
    }
}
