// Stand-in for the VPN core's API (libbox), which no registry here serves: what the core asks of the platform.
package io.nekohasekai.libbox;

public interface PlatformInterface {
    LocalDNSTransport localDNSTransport();

    boolean underNetworkExtension();

    boolean includeAllNetworks();

    void clearDNSCache();

    boolean usePlatformAutoDetectInterfaceControl();

    void autoDetectInterfaceControl(int fd);

    // The tun's file descriptor.
    int openTun(TunOptions options) throws Exception;

    boolean usePlatformBridge();

    BridgeSession createBridge(BridgeOptions bridgeOptions);

    String tailscaleHostname();

    boolean usePlatformShell();

    void checkPlatformShell();

    PlatformUser lookupUser(String username);

    ShellSession openShellSession(PlatformUser user, String command, StringIterator envs, String cwd, int cols, int rows);

    String lookupSFTPServer();

    String readSystemSSHHostKey();

    int connectSSHAgent();

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener);

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener);

    NetworkInterfaceIterator getInterfaces() throws Exception;

    void sendNotification(Notification notification);

    void cancelNotification(String identifier, int typeID);

    void registerMyInterface(String name);

    ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort);

    WIFIState readWIFIState();

    void startNeighborMonitor(NeighborUpdateListener listener);

    void closeNeighborMonitor(NeighborUpdateListener listener);
}
