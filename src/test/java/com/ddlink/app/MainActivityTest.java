/*
 * Checks MainActivity under Robolectric. It covers the session and route-cache rules through
 * onMethodCall and the SessionStore's SharedPreferences, then the first-frame handshake and the
 * process lifecycle. Every test starts with a fresh activity from start. call waits on each
 * future, so the calls run one after another.
 */
package com.ddlink.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.ViewTreeObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import unnamed.LifecycleEvent;
import unnamed.PlatformCall;
import unnamed.ProcessLifecycleOwner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = activity.sessionStore.prefs;
    }

    private Object call(String method, Object arguments) throws Exception {
        try {
            return activity.onMethodCall(new PlatformCall(method, arguments)).get();
        } catch (ExecutionException failure) {
            // get wraps a task's exception in ExecutionException; rethrowing its cause lets
            // assertThrows see the real type.
            throw (Exception) failure.getCause();
        }
    }

    private static Map<String, Object> routes(String session, String json) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("session", session);
        arguments.put("json", json);
        return arguments;
    }

    @Test
    public void sessionIsSavedChangedAndCleared() throws Exception {
        call("saveSession", "first.token");
        call("writeRouteCache", routes("first.token", "[1]"));
        // Saving a different session removes the route cache written for the old one.
        call("saveSession", "second-token");
        assertEquals("second-token", activity.sessionStore.getSession());
        assertFalse(prefs.contains("route-cache-v1"));
        call("writeRouteCache", routes("second-token", "[2]"));
        // A null session clears both the session and the route cache.
        call("saveSession", null);
        assertNull(activity.sessionStore.getSession());
        assertFalse(prefs.contains("route-cache-v1"));
        // A space falls outside the accepted characters, and 49 characters is too long.
        assertThrows(IllegalArgumentException.class, () -> call("saveSession", "has space"));
        assertThrows(IllegalArgumentException.class, () -> call("saveSession", new String(new char[49]).replace('\0', 'a')));
        // An unknown method throws from onMethodCall itself before anything is submitted, so no
        // ExecutionException is involved.
        assertThrows(UnsupportedOperationException.class, () -> call("deleteEverything", null));
    }

    @Test
    public void tamperedSessionIsCleared() throws Exception {
        call("saveSession", "token");
        char[] stored = prefs.getString("ciphertext", null).toCharArray();
        // Swapping in a different letter guarantees the stored ciphertext changed. getSession must
        // then return null and drop the entry, and a later save works again.
        stored[20] = stored[20] == 'A' ? 'B' : 'A';
        prefs.edit().putString("ciphertext", new String(stored)).commit();
        assertNull(activity.sessionStore.getSession());
        assertFalse(prefs.contains("ciphertext"));
        call("saveSession", "token");
        assertEquals("token", activity.sessionStore.getSession());
    }

    @Test
    public void routeCacheIsKeptForTheStoredSessionOnly() throws Exception {
        call("saveSession", "token");
        call("writeRouteCache", routes("token", "{\"routes\":[\"10.0.0.0/8\"]}"));
        // readRouteCache does not use the json argument, so null is passed.
        assertEquals("{\"routes\":[\"10.0.0.0/8\"]}", call("readRouteCache", routes("token", null)));
        // A write for a session other than the saved one is dropped and leaves the saved session's
        // cache alone.
        call("writeRouteCache", routes("other", "{}"));
        assertNull(call("readRouteCache", routes("other", null)));
        assertEquals("{\"routes\":[\"10.0.0.0/8\"]}", call("readRouteCache", routes("token", null)));
        assertThrows(IllegalArgumentException.class, () -> call("writeRouteCache", routes("token", new String(new char[524289]))));
        // Writing null json clears the cache.
        call("writeRouteCache", routes("token", null));
        assertNull(call("readRouteCache", routes("token", null)));
    }

    @Test
    public void firstFrameReleasesDrawing() {
        ViewTreeObserver observer = activity.flutterView.getViewTreeObserver();
        // true means the pre-draw listener still cancels drawing, and the surface stays fully
        // transparent.
        assertTrue(observer.dispatchOnPreDraw());
        assertEquals(0.0f, activity.surface.view.getAlpha(), 0);
        activity.renderer.flutterJNI.onFirstFrame();
        assertTrue(activity.delegate.ready && activity.delegate.fullyDrawn && activity.renderer.isDisplayingFlutterUi && activity.flutterView.active);
        assertEquals(1.0f, activity.surface.view.getAlpha(), 0);
        // Once the first frame shows, drawing is released and the listener reference is cleared.
        assertFalse(observer.dispatchOnPreDraw());
        assertNull(activity.delegate.pendingListener);
        // Stopping rendering turns ready, isDisplayingFlutterUi and active off, but fullyDrawn
        // stays set.
        activity.renderer.flutterJNI.onRenderingStopped();
        assertFalse(activity.delegate.ready || activity.renderer.isDisplayingFlutterUi || activity.flutterView.active);
        assertTrue(activity.delegate.fullyDrawn);
    }

    @Test
    public void resumeReachesTheProcessLifecycle() {
        // setup runs onResume, which calls activityResumed, so the process lifecycle ends RESUMED
        // with no resume pending.
        assertEquals(LifecycleEvent.State.RESUMED, ProcessLifecycleOwner.instance.registry.state);
        assertFalse(ProcessLifecycleOwner.instance.pendingResume);
    }
}
