/*
 * Starts the core with the intent's config and a PlatformBridge bound to this service. Both a
 * failed start and a revoked permission go to abort. The bridge fills tunInterface and
 * networkCallback. abort releases the core, the callback and the tun in that order, then stops the
 * service and runs the given action.
 */
package com.ddlink.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import io.nekohasekai.libbox.BoxService;

import java.io.IOException;

import unnamed.PlatformBridge;
import unnamed.ServiceStopAction;

/**
 * The VPN: started with the core's config in the "config" extra, it hands a PlatformBridge to the
 * core and starts it.
 */
public class OceanVpnService extends VpnService {
    public ParcelFileDescriptor tunInterface;
    public ConnectivityManager.NetworkCallback networkCallback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BoxService core;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here and ends in abort like any other start failure.
            core = new BoxService(intent.getStringExtra("config"), new PlatformBridge(this));
            core.start();
        } catch (Exception error) {
            Log.e("NorthwindVPN", "start failed", error);
            abort(new ServiceStopAction(8));
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        abort(new ServiceStopAction(8));
    }

    public final void unregisterNetwork() {
        if (networkCallback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    // Stops the core and the VPN, then runs action.
    public final void abort(ServiceStopAction action) {
        if (core != null) {
            // Because core is cleared before close, an abort reached again while closing finds no
            // core and does not close it twice.
            BoxService stopped = core;
            core = null;
            stopped.close();
        }
        unregisterNetwork();
        if (tunInterface != null) {
            try {
                tunInterface.close();
            } catch (IOException error) {
                Log.w("NorthwindVPN", "closing the tun failed", error);
            }
            tunInterface = null;
        }
        stopSelf();
        action.run();
    }
}
