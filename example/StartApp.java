/*
 * Runs the whole app once under Robolectric and prints what it sees instead of asserting. It
 * builds MainActivity and checks the pre-draw hold before and after firing the engine's first
 * frame. It then sends saveSession, writeRouteCache and readRouteCache, waiting on each future in
 * turn. Next it fakes the active network on a local interface, grants the VPN permission and
 * starts OceanVpnService with the -Dconfig file as its config extra. The network and permission
 * setup comes first because the core starts inside onStartCommand.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.android.internal.net.VpnConfig;
import com.ddlink.app.MainActivity;
import com.ddlink.app.OceanVpnService;

import device.DeviceVpnBuilder;

import io.nekohasekai.libbox.BoxService;
import io.nekohasekai.libbox.NetworkInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.PlatformCall;

/**
 * The host's part: starts the app under Robolectric, shows the first frame, sends the Flutter UI's
 * three method calls with -Dsession and -Droutes, and starts the VPN with the core config in the
 * file -Dconfig names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // dispatchOnPreDraw returns true when a listener cancels the draw, and MainActivity's
        // PreDrawListener holds drawing until the first frame, so this prints true.
        System.out.println("drawing held before the first frame: " + activity.flutterView.getViewTreeObserver().dispatchOnPreDraw());
        // Firing the first frame runs the listeners MainActivity registered on FlutterJNI.
        // MainActivityTest expects fullyDrawn true, surface alpha 1.0 and the hold released
        // afterwards.
        activity.renderer.flutterJNI.onFirstFrame();
        System.out.println("first frame: fully drawn " + activity.delegate.fullyDrawn + ", surface alpha " + activity.surface.view.getAlpha()
                + ", drawing held " + activity.flutterView.getViewTreeObserver().dispatchOnPreDraw());

        String session = System.getProperty("session");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("session", session);
        arguments.put("json", System.getProperty("routes"));
        // saveSession takes the bare session string as its arguments, while both route-cache calls
        // take the map.
        System.out.println("saveSession -> " + activity.onMethodCall(new PlatformCall("saveSession", session)).get());
        System.out.println("writeRouteCache -> " + activity.onMethodCall(new PlatformCall("writeRouteCache", arguments)).get());
        // The read runs after the write on the same single-thread executor, so it can see the json
        // just written.
        System.out.println("readRouteCache -> " + activity.onMethodCall(new PlatformCall("readRouteCache", arguments)).get());

        // The device's network is on this machine's first interface, and the user grants the VPN
        // permission.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        LinkProperties link = new LinkProperties();
        for (java.net.NetworkInterface machine : Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
            // The loop never breaks, so the null check keeps the first up, non-loopback interface
            // in enumeration order. With no such interface the name stays null.
            if (link.getInterfaceName() == null && machine.isUp() && !machine.isLoopback()) {
                link.setInterfaceName(machine.getName());
            }
        }
        shadowOf(cm).setLinkProperties(network, link);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(network, capabilities);
        // A null prepare result makes VpnService.prepare report the permission as already granted.
        ShadowVpnService.setPrepareResult(null);
        String config = new String(Files.readAllBytes(Paths.get(System.getProperty("config"))), "UTF-8");
        OceanVpnService service = Robolectric.buildService(OceanVpnService.class, new Intent().putExtra("config", config))
                .create().startCommand(0, 1).get();
        BoxService core = service.core;
        // onStartCommand catches a failed start and abort clears core, so null here means the core
        // never came up.
        if (core == null) {
            System.out.println("the VPN did not start: see the log (-Drobolectric.logging=stdout)");
            return;
        }
        VpnConfig tun = DeviceVpnBuilder.established;
        System.out.println("tun fd " + core.tunFd + ": addresses " + tun.addresses + ", routes " + tun.routes
                + ", dns " + tun.dnsServers + ", mtu " + tun.mtu);
        System.out.println("default interface: '" + core.defaultInterfaceName + "' index " + core.defaultInterfaceIndex);
        for (NetworkInterface listed : core.interfaces) {
            StringBuilder addresses = new StringBuilder();
            // addresses is a one-pass iterator, so draining it here leaves nothing for a later
            // read.
            while (listed.addresses.hasNext()) {
                addresses.append(' ').append(listed.addresses.next_2());
            }
            System.out.println("interface " + listed.name + " index " + listed.index + " type " + listed.type + " mtu " + listed.mtu + ":" + addresses);
        }
    }
}
