package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashSet;

/**
 * The Flutter view; listeners are told when the Flutter UI is displayed and when it no longer is.
 */
public class ListenerGroup extends FrameLayout {
    public boolean active;
    public final HashSet<ToggleListener> listeners = new HashSet<>();

    public ListenerGroup(Context context) {
        super(context);
    }
}
