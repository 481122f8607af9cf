/*
 * Reports to the core through PlatformBridge.notifyDefaultInterface whenever ConnectivityManager
 * signals a change. Each of the four callbacks ignores its arguments and recomputes the best
 * network from the manager. A lost default network therefore leads to the next candidate, or to
 * none.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.ddlink.app.OceanVpnService;

import io.nekohasekai.libbox.InterfaceUpdateListener;

/**
 * On each network change, reports the best network to the core as its default interface.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final InterfaceUpdateListener listener;
    public final ConnectivityManager cm;
    public final OceanVpnService service;
    public final PlatformBridge bridge;

    /**
     * The listener, manager and service are kept only to be passed into each report.
     */
    public DefaultNetworkCallback(InterfaceUpdateListener listener, ConnectivityManager cm, OceanVpnService service, PlatformBridge bridge) {
        this.listener = listener;
        this.cm = cm;
        this.service = service;
        this.bridge = bridge;
    }

    /**
     * In OceanVpnServiceTest, losing the only wifi network makes this report an empty name and
     * index -1.
     */
    private void report() {
        PlatformBridge.notifyDefaultInterface(listener, cm, service, PlatformBridge.findBestNetwork(cm));
    }

    @Override
    public final void onAvailable(Network network) {
        report();
    }

    @Override
    public final void onLost(Network network) {
        report();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        report();
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        report();
    }
}
