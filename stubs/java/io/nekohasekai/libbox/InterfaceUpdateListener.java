// Stand-in for the VPN core's API (libbox), which no registry here serves: told the default interface.
package io.nekohasekai.libbox;

public interface InterfaceUpdateListener {
    void updateDefaultInterface(String name, int index, boolean expensive, boolean constrained);
}
