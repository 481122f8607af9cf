// Stand-in for the VPN core's API (libbox), which no registry here serves: the system proxy's status.
package io.nekohasekai.libbox;

public class SystemProxyStatus {
}
