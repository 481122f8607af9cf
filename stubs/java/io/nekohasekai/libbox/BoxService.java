// Stand-in for the VPN core (libbox), which no registry here serves. It moves no traffic: on start
// it opens the tun through the platform with its config's addresses, MTU, auto-route and DNS
// servers, starts the default-interface monitor with itself as the listener and lists the
// interfaces; on close it closes the monitor. It keeps what the platform tells it.
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BoxService implements InterfaceUpdateListener {
    public final PlatformInterface platform;
    public final TunOptions tunOptions;
    public int tunFd = -1;
    public String defaultInterfaceName;
    public int defaultInterfaceIndex = -1;
    public boolean defaultInterfaceExpensive;
    public final List<NetworkInterface> interfaces = new ArrayList<>();

    /**
     * config: {"address": ["172.19.0.1/30", "fdfe:dcba:9876::1/126"], "mtu": 9000,
     * "auto_route": true, "dns": ["1.1.1.1"]}
     */
    public BoxService(String config, PlatformInterface platform) throws JSONException {
        this.platform = platform;
        JSONObject json = new JSONObject(config);
        List<RoutePrefix> inet4 = new ArrayList<>();
        List<RoutePrefix> inet6 = new ArrayList<>();
        JSONArray addresses = json.getJSONArray("address");
        for (int i = 0; i < addresses.length(); i++) {
            String address = addresses.getString(i);
            (address.indexOf(':') < 0 ? inet4 : inet6).add(new RoutePrefix(address));
        }
        List<String> dns = new ArrayList<>();
        JSONArray servers = json.optJSONArray("dns");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            dns.add(servers.getString(i));
        }
        this.tunOptions = new TunOptions(json.optInt("mtu", 9000), inet4, inet6, json.optBoolean("auto_route", true), dns);
    }

    public void start() throws Exception {
        tunFd = platform.openTun(tunOptions);
        platform.startDefaultInterfaceMonitor(this);
        NetworkInterfaceIterator listed = platform.getInterfaces();
        while (listed.hasNext()) {
            interfaces.add(listed.next());
        }
    }

    public void close() {
        platform.closeDefaultInterfaceMonitor(this);
    }

    @Override
    public void updateDefaultInterface(String name, int index, boolean expensive, boolean constrained) {
        defaultInterfaceName = name;
        defaultInterfaceIndex = index;
        defaultInterfaceExpensive = expensive;
    }
}
