package unnamed;

import android.net.VpnService;

/**
 * What only API 29 and later builders take.
 */
public final class BuilderCompat {
    public static void configure(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
