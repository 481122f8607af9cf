package com.ddlink.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.ActivityState;
import unnamed.FlutterViewWrapper;
import unnamed.LifecycleTask;
import unnamed.ListenerGroup;
import unnamed.PlatformCall;
import unnamed.PreDrawListener;
import unnamed.ProcessLifecycleOwner;
import unnamed.RouteCacheOperation;
import unnamed.SessionStore;

/**
 * The app's start: hosts the Flutter UI and answers its method calls on the session and the route
 * cache.
 */
public class MainActivity extends Activity {
    // The session and route cache operations run here, off the main thread.
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SessionStore sessionStore;
    public FlutterRenderer renderer;
    public ListenerGroup flutterView;
    public FlutterViewWrapper surface;
    public ActivityState delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessLifecycleOwner lifecycle = ProcessLifecycleOwner.instance;
        if (lifecycle.handler == null) {
            lifecycle.handler = new Handler(Looper.getMainLooper());
        }
        sessionStore = new SessionStore(this);
        renderer = new FlutterRenderer(new FlutterJNI());
        flutterView = new ListenerGroup(this);
        View surfaceView = new View(this);
        surfaceView.setAlpha(0.0f);
        flutterView.addView(surfaceView);
        surface = new FlutterViewWrapper(surfaceView, renderer);
        delegate = new ActivityState(this);
        // The engine tells these when the first frame shows and when the UI stops showing.
        renderer.flutterJNI.addIsDisplayingFlutterUiListener(new LifecycleTask(1, renderer));
        renderer.flutterJNI.addIsDisplayingFlutterUiListener(new LifecycleTask(2, flutterView));
        renderer.flutterJNI.addIsDisplayingFlutterUiListener(new LifecycleTask(3, surface));
        flutterView.listeners.add(new LifecycleTask(0, delegate));
        // Drawing waits for the first frame.
        delegate.pendingListener = new PreDrawListener(delegate, flutterView);
        flutterView.getViewTreeObserver().addOnPreDrawListener(delegate.pendingListener);
        setContentView(flutterView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProcessLifecycleOwner.instance.activityResumed();
    }

    /**
     * Runs a method call of the Flutter UI on executor; the future gives its result. An unknown
     * method is refused.
     */
    public Future<Object> onMethodCall(PlatformCall call) {
        int operation;
        switch (call.method) {
            case "saveSession":
                operation = 0;
                break;
            case "readRouteCache":
                operation = 1;
                break;
            case "writeRouteCache":
                operation = 2;
                break;
            default:
                throw new UnsupportedOperationException("Unknown method " + call.method);
        }
        RouteCacheOperation task = new RouteCacheOperation(call, operation);
        return executor.submit(() -> task.invoke(sessionStore));
    }
}
