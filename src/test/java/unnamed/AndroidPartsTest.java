/*
 * Robolectric tests for two Android helpers. ActivityUtils is checked for the task description it
 * builds and for the allocator it sets on an ImageDecoder. ProcessLifecycleOwner is checked for
 * how a resume interacts with a pause already queued on its handler. The second test sets the
 * owner's fields and main-looper handler directly, then moves the main looper's clock forward with
 * idleFor so the posted work runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidPartsTest {
    @Test
    public void taskDescriptionAndDecoder() throws Exception {
        ActivityManager.TaskDescription description = ActivityUtils.newTaskDescription("DDLink", 0xff336699);
        assertEquals("DDLink", description.getLabel());
        assertEquals(0xff336699, description.getPrimaryColor());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG encoded in memory gives ImageDecoder real bytes, so its header listener runs
        // and configureDecoder is applied to a live decoder.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The array starts at -1 and is a one-element array because the lambda can only write
        // captured state through an effectively final reference; -1 makes the assertion fail if
        // the listener never runs.
        int[] allocator = {-1};
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())), (decoder, info, source) -> {
            ActivityUtils.configureDecoder(decoder);
            allocator[0] = decoder.getAllocator();
        });
        assertEquals(ImageDecoder.ALLOCATOR_SOFTWARE, allocator[0]);
    }

    @Test
    public void resumeCancelsAQueuedPause() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        owner.handler = new Handler(Looper.getMainLooper());
        owner.activityResumed();
        assertEquals(LifecycleEvent.State.RESUMED, owner.registry.state);
        assertFalse(owner.pendingResume);
        // Queues a pause by hand: startedCount 0 and delayedPauseRunnable posted 700 ms ahead.
        owner.startedCount = 0;
        owner.handler.postDelayed(owner.delayedPauseRunnable, 700);
        // This resume comes before the 700 ms pass, so after a full second of looper time the
        // state is still RESUMED.
        owner.activityResumed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LifecycleEvent.State.RESUMED, owner.registry.state);
        owner.startedCount = 0;
        // With no resume in between, the runnable fires within the second, leaving STARTED with
        // pendingResume set.
        owner.handler.postDelayed(owner.delayedPauseRunnable, 700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LifecycleEvent.State.STARTED, owner.registry.state);
        assertTrue(owner.pendingResume);
    }
}
