/*
 * Exercises OceanVpnService and PlatformBridge against Robolectric's shadow ConnectivityManager
 * and VpnService. Each test starts with the VPN permission granted, a fresh service and no
 * networks. The After hook aborts the service so the tun, the callback and the core are released
 * between tests. network builds fake networks and tun builds TunOptions. established opens a tun
 * through the bridge and returns the VpnConfig that DeviceVpnBuilder recorded.
 */
package com.ddlink.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import device.DeviceVpnBuilder;

import io.nekohasekai.libbox.BoxService;
import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.RoutePrefix;
import io.nekohasekai.libbox.TunOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.PlatformBridge;
import unnamed.ServiceStopAction;

@RunWith(RobolectricTestRunner.class)
public class OceanVpnServiceTest {
    private static final String CONFIG = "{\"address\":[\"172.19.0.1/30\",\"fdfe:dcba:9876::1/126\"],\"mtu\":1400,\"dns\":[\"1.1.1.1\"]}";
    private OceanVpnService service;
    private ConnectivityManager cm;
    private PlatformBridge bridge;

    @Before
    public void start() {
        // A null prepare result means the VPN permission counts as granted; tests that need a
        // refusal set their own.
        ShadowVpnService.setPrepareResult(null);
        service = Robolectric.setupService(OceanVpnService.class);
        cm = service.getSystemService(ConnectivityManager.class);
        // Clearing Robolectric's preset networks leaves findBestNetwork with only the networks
        // each test adds.
        shadowOf(cm).clearAllNetworks();
        bridge = new PlatformBridge(service);
    }

    @After
    public void stop() {
        // Aborting after each test closes any tun, callback and core left behind.
        service.abort(new ServiceStopAction(8));
    }

    // A connected network whose id is its type, on interface name, with the given transport.
    private Network network(int id, String name, int transport, int... capabilities) {
        // The id serves as both the network id and the NetworkInfo type. Calling this again with
        // an id already used replaces that network's info, link and capabilities, which
        // bestNetworkIsActiveThenWifiThenFirstUsable relies on.
        Network network = ShadowNetwork.newInstance(id);
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, id, 0, true, NetworkInfo.State.CONNECTED));
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(name);
        shadowOf(cm).setLinkProperties(network, link);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        for (int capability : capabilities) {
            shadowOf(caps).addCapability(capability);
        }
        shadowOf(cm).setNetworkCapabilities(network, caps);
        return network;
    }

    private static TunOptions tun(boolean autoRoute, String... dns) {
        // Every tun uses mtu 1400 with one IPv4 and one IPv6 prefix; only autoRoute and the DNS
        // list vary.
        return new TunOptions(1400, List.of(new RoutePrefix("172.19.0.1/30")), List.of(new RoutePrefix("fdfe::1/126")), autoRoute, Arrays.asList(dns));
    }

    private VpnConfig established(TunOptions options) throws Exception {
        // openTun returns the descriptor of the tun it stores on the service. Closing and clearing
        // that tun lets the next call open a new one and keeps the After abort from closing it
        // again.
        assertEquals(bridge.openTun(options), service.tunInterface.getFd());
        service.tunInterface.close();
        service.tunInterface = null;
        return DeviceVpnBuilder.established;
    }

    @Test
    public void openTunSetsAddressesRoutesAndIpv4Dns() throws Exception {
        // Of an empty entry, an IPv6 server and an IPv4 server, only the IPv4 one is kept.
        VpnConfig config = established(tun(true, "", "2606:4700::1111", "8.8.8.8"));
        assertEquals(InetAddress.getByName("172.19.0.1"), config.addresses.get(0).getAddress());
        assertEquals(InetAddress.getByName("fdfe::1"), config.addresses.get(1).getAddress());
        assertEquals(126, config.addresses.get(1).getPrefixLength());
        // With autoRoute there are two routes, and the second has prefix length 0.
        assertEquals(2, config.routes.size());
        assertEquals(0, config.routes.get(1).getDestination().getPrefixLength());
        assertEquals(List.of("8.8.8.8"), config.dnsServers);
        assertEquals(1400, config.mtu);
        assertEquals(List.of("172.19.0.2"), established(tun(true, "2606:4700::1111")).dnsServers);
        // Without autoRoute no routes are added.
        assertTrue(established(tun(false, "8.8.8.8")).routes.isEmpty());
        // A non-null prepare intent means the permission is still to be granted, so openTun
        // refuses.
        ShadowVpnService.setPrepareResult(new Intent());
        assertEquals("vpn_permission_denied", assertThrows(IllegalStateException.class, () -> bridge.openTun(tun(true))).getMessage());
    }

    @Test
    public void bestNetworkIsActiveThenWifiThenFirstUsable() {
        Network mobile = network(ConnectivityManager.TYPE_MOBILE, "rmnet0", NetworkCapabilities.TRANSPORT_CELLULAR, 12, 15);
        Network ethernet = network(7, "eth9", NetworkCapabilities.TRANSPORT_ETHERNET, 12, 15);
        Network wifi = network(8, "wlan9", NetworkCapabilities.TRANSPORT_WIFI, 12, 15);
        // Trace: the active mobile network wins first. Once it is redefined with a VPN transport,
        // wifi wins. Once wifi's interface is renamed tun9, ethernet wins as the remaining usable
        // network. Once ethernet loses its capabilities, nothing is usable and the result is null.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(mobile));
        assertEquals(mobile, PlatformBridge.findBestNetwork(cm));
        network(ConnectivityManager.TYPE_MOBILE, "rmnet0", NetworkCapabilities.TRANSPORT_VPN, 12, 15);
        assertEquals(wifi, PlatformBridge.findBestNetwork(cm));
        network(8, "tun9", NetworkCapabilities.TRANSPORT_WIFI, 12, 15);
        assertEquals(ethernet, PlatformBridge.findBestNetwork(cm));
        network(7, "eth9", NetworkCapabilities.TRANSPORT_ETHERNET);
        assertNull(PlatformBridge.findBestNetwork(cm));
    }

    @Test
    public void monitorReportsTheDefaultInterfaceAndIsReplaced() {
        Network wifi = network(ConnectivityManager.TYPE_WIFI, "wlan9", NetworkCapabilities.TRANSPORT_WIFI, 12, 15);
        // Starting the service registers the monitor, and the core's first report names the only
        // network's interface.
        service.onStartCommand(new Intent().putExtra("config", CONFIG), 0, 1);
        BoxService core = service.core;
        assertEquals("wlan9", core.defaultInterfaceName);
        shadowOf(cm).removeNetwork(wifi);
        ((ConnectivityManager.NetworkCallback) service.networkCallback).onLost(wifi);
        assertEquals("", core.defaultInterfaceName);
        assertEquals(-1, core.defaultInterfaceIndex);
        ConnectivityManager.NetworkCallback first = service.networkCallback;
        // Starting the monitor again unregisters the previous callback and leaves exactly one
        // registered.
        bridge.startDefaultInterfaceMonitor(core);
        assertEquals(Collections.singleton(service.networkCallback), shadowOf(cm).getNetworkCallbacks());
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(first));
    }

    @Test
    public void interfacesSkipLoopbackAndTunWithoutScopes() throws Exception {
        // Walks the host machine's real interfaces, so what it sees depends on where it runs. The
        // name decides the type: wlan is 0, rmnet or ccmni is 1, eth is 2 and anything else is 3.
        // Addresses come as address/prefix without a %scope suffix.
        NetworkInterfaceIterator listed = bridge.getInterfaces();
        while (listed.hasNext()) {
            NetworkInterface found = listed.next();
            assertFalse(found.name.equals("lo") || found.name.startsWith("tun"));
            int type = found.name.startsWith("wlan") ? 0 : found.name.startsWith("rmnet") || found.name.startsWith("ccmni") ? 1 : found.name.startsWith("eth") ? 2 : 3;
            assertEquals(type, found.type);
            while (found.addresses.hasNext()) {
                String address = found.addresses.next_2();
                assertTrue(address.matches("[^%]+/\\d+"));
            }
        }
    }

    @Test
    public void failedProtectThrows() {
        // Protecting the invalid descriptor -1 fails, and that failure must surface as
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> bridge.autoDetectInterfaceControl(-1));
    }

    @Test
    public void serviceStopEndsTheVpn() {
        network(ConnectivityManager.TYPE_WIFI, "wlan9", NetworkCapabilities.TRANSPORT_WIFI, 12, 15);
        service.onStartCommand(new Intent().putExtra("config", CONFIG), 0, 1);
        // The tun is kept aside so the test can check afterwards that it was closed.
        ParcelFileDescriptor tun = service.tunInterface;
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ((PlatformBridge) service.core.platform).serviceStop();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.tunInterface);
        // getFd on a closed descriptor throws IllegalStateException, which shows the tun was
        // closed.
        assertThrows(IllegalStateException.class, tun::getFd);
        assertNull(service.networkCallback);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        assertNull(service.core);
    }
}
