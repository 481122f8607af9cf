// Stand-in, under Robolectric, for the device's part of VpnService.protect(int), which Robolectric
// leaves to the device: it answers whether the descriptor is an open socket of this process.
package device;

import com.android.internal.net.NetworkUtilsInternal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(value = NetworkUtilsInternal.class, isInAndroidSdk = false)
public class DeviceVpnProtect {
    @Implementation
    protected static boolean protectFromVpn(int fd) {
        try {
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd)).toString().startsWith("socket:");
        } catch (Exception error) {
            return false;
        }
    }
}
