/*
 * Abstract base whose subclasses create ServiceScope instances through createZone; dispose has an
 * empty body.
 */
package unnamed;

public abstract class ZoneHolder {
    public ZoneHolder(ServiceScope serviceScope) {
    }

    public abstract ServiceScope createZone();

    public final void dispose() {
    }

    public ZoneHolder() {
        this(new ServiceScope());
    }
}
