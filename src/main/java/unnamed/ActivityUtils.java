package unnamed;

import android.app.ActivityManager;
import android.graphics.ImageDecoder;

public abstract class ActivityUtils {
    public static ActivityManager.TaskDescription newTaskDescription(String appName, int primaryColor) {
        return new ActivityManager.TaskDescription(appName, 0, primaryColor);
    }

    public static void configureDecoder(ImageDecoder decoder) {
        // The software allocator keeps decoded pixels out of hardware buffers.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
