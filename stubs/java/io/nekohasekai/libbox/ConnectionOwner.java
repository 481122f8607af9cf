// Stand-in for the VPN core's API (libbox), which no registry here serves: the owner of a connection.
package io.nekohasekai.libbox;

public class ConnectionOwner {
}
