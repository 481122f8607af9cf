/*
 * A shared one-argument function that tells whether a SidecarDisplayFeature's bounds begin at the
 * left edge or the top edge.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.internal.Lambda;

public final class ZeroOriginFeatureFilter extends Lambda implements Transform {
    public static final ZeroOriginFeatureFilter INSTANCE = new ZeroOriginFeatureFilter(1);

    // True when the feature starts at the left or the top edge
    public final Boolean touchesOrigin(SidecarDisplayFeature feature) {
        return feature.getRect().left == 0 || feature.getRect().top == 0;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be a SidecarDisplayFeature: a rect at left 0, top 300 yields true, and
        // one at left 40, top 300 yields false.
        return touchesOrigin((SidecarDisplayFeature) o);
    }

    public ZeroOriginFeatureFilter(int arity) {
        super(arity);
    }
}
