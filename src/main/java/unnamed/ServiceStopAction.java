package unnamed;

import android.util.Log;

/**
 * Run by OceanVpnService.abort once the VPN is down.
 */
public final class ServiceStopAction implements Runnable {
    public final int kind;

    public ServiceStopAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Log.i("NorthwindVPN", "service stopped kind=" + kind);
    }
}
