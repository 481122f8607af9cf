package unnamed;

import android.app.ActivityManager;
import android.graphics.ImageDecoder;

public abstract class ActivityUtils {
    public static android.app.ActivityManager.TaskDescription newTaskDescription(String appName, int iconMarkItem) {
        return new android.app.ActivityManager.TaskDescription(appName, 0, iconMarkItem);
    }

    public static void configureDecoder(ImageDecoder decoder) {
        // Allocator 1 is ALLOCATOR_SOFTWARE, which keeps decoded pixels out of hardware buffers.
        decoder.setAllocator(1);
    }
}
