/*
 * A job that can be cancelled, exposing its shared ChannelDefaults key.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface Job extends JobBase {
    ChannelDefaults Key = ChannelDefaults.INSTANCE;

    void cancel(CancellationException cancellationException);
}
