// Stand-in for the VPN core's API (libbox), which no registry here serves: a type only.
package io.nekohasekai.libbox;

public interface PlatformUser {
}
