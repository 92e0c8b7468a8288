package com.youdao.homework_student;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;

import io.flutter.embedding.engine.dart.DartExecutor;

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
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
    }

    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();

    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = activity.getFlutterEngine().getDartExecutor().invokeMethod(channel, method, arguments);
        waitFor(reply);
        return reply;
    }

    /** Runs the main looper until the reply comes, for at most 20 seconds. */
    public static void waitFor(DartExecutor.Reply reply) {
        long end = System.currentTimeMillis() + 20_000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!reply.done) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
