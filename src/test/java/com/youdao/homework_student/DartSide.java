/*
 * Acts as the Dart half of the app in Robolectric tests. Constructing one prepares the host, then
 * builds MainActivity through its start-up. call sends a method call through the activity's
 * Flutter engine and blocks until the reply is done. All waiting goes through await, which
 * alternately advances the main looper and sleeps in real time, so work posted to the main thread
 * and work on background threads can both finish.
 */
package com.youdao.homework_student;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Dart side: sets up what the Android host lacks (the MediaStore provider, the system
 * downloads package), starts MainActivity and sends method calls through its engine.
 */
public final class DartSide {
    {
        // This block sits above the controller field, and Java runs instance initializers and
        // field initializers in textual order, so the provider and the downloads package exist
        // before MainActivity is created.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
    }

    /**
     * setup() takes the activity through create, start, resume and visible before the constructor
     * returns.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();

    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = activity.getFlutterEngine().getDartExecutor().invokeMethod(channel, method, arguments);
        // Blocking on the reply's done flag through await means a handler that never answers fails
        // the test after 20 s instead of hanging it.
        await(() -> reply.done);
        return reply;
    }

    /** Lets the app run, its clock keeping pace with real time, until the condition holds; fails after 20 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the paused main looper's clock 10 ms ahead and runs what falls due;
            // the real 10 ms sleep then gives other threads the same time, which is how the clock
            // keeps pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Method call arguments: a map of the keys and values given in turn. */
    public static Map<String, Object> args(Object... keysAndValues) {
        // Pairs are read two at a time: args("a", 1, "b", 2) gives {a=1, b=2}. A repeated key
        // keeps its last value, null values are kept, and no arguments give an empty map. An odd
        // count throws ArrayIndexOutOfBoundsException on the missing value, and a non-String key
        // throws ClassCastException.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
