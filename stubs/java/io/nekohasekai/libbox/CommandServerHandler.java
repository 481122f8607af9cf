// Stand-in for the VPN core's API (libbox), which no registry here serves: what the core's command server asks of the app.
package io.nekohasekai.libbox;

public interface CommandServerHandler {
    void writeDebugMessage(String message);

    void setSystemProxyEnabled(boolean isEnabled);

    SystemProxyStatus getSystemProxyStatus();

    void serviceStop();

    void serviceReload();

    void triggerNativeCrash();
}
