/*
 * Tests the update channel through the Dart side of the engine. downloadFile queues one
 * DownloadManager request per URL and reports progress and removal back to Dart as method calls.
 * getApkInfo reads the package at apk/update_app.apk under the external files folder, and
 * installApk opens that file through a FileProvider. Test calls go through dart.call, and the
 * reply value is read right away. Calls that the app makes to Dart collect in the executor's
 * received list, which lastToDart reads after the main looper idles.
 */
package com.youdao.homework_student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerPluginTest {
    private static final String UPDATE = "channel/update";
    /**
     * Robolectric's DownloadManager only records the request, so this URL is never fetched.
     */
    private static final Map<String, Object> URL = Collections.singletonMap("url", "http://127.0.0.1:1/app.apk");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final DartSide dart = new DartSide();

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private MethodCall lastToDart() {
        // Idling first runs work posted to the main looper, such as observer and broadcast
        // callbacks, so their calls to Dart are in the list before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<DartExecutor.Message> received = dart.activity.getFlutterEngine().getDartExecutor().received;
        assertTrue(received.size() > 0);
        // Only the newest message is checked, so earlier calls to Dart don't affect the
        // assertions.
        return received.get(received.size() - 1).call;
    }

    @Test
    public void downloadFileEnqueuesOnceAndReportsProgress() {
        Object id = dart.call(UPDATE, "downloadFile", URL).value;
        assertNotNull(id);
        // A second call with the same URL returns the same id and queues nothing new, which the
        // request count of 1 confirms.
        assertEquals(id, dart.call(UPDATE, "downloadFile", URL).value);
        assertEquals(1, downloads().getRequestCount());

        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest((Long) id));
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(300);
        request.setTotalSize(1000);
        // The progress report is triggered by a change notice on the download's content URI, which
        // is built from the id that downloadFile returned.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        MethodCall progress = lastToDart();
        assertEquals("updateProgress", progress.method);
        // Robolectric's download cursor reads only the status through getInt, the sizes as 0.
        assertTrue(progress.hasArgument("currentSize") && progress.hasArgument("totalSize"));
        assertEquals(id, progress.argument("downloadId"));
        assertEquals(DownloadManager.STATUS_RUNNING, (int) progress.<Integer>argument("status"));
    }

    @Test
    public void aRemovedDownloadIsReportedAsCancelled() {
        long id = (Long) dart.call(UPDATE, "downloadFile", URL).value;
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        MethodCall cancel = lastToDart();
        assertEquals("cancelDownload", cancel.method);
        assertEquals(id, (long) cancel.<Long>argument("downloadId"));
    }

    @Test
    public void getApkInfoReadsTheDownloadedPackage() throws Exception {
        // Before any package is written, no file exists at the path, so getApkInfo answers null.
        assertNull(dart.call(UPDATE, "getApkInfo", null).value);
        File manifest = folder.newFile("AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.update\" android:versionCode=\"42\" android:versionName=\"4.2\">"
                + "<application android:label=\"Update\"/></manifest>").getBytes());
        File apk = new File(app.getExternalFilesDir(null), "apk/update_app.apk");
        apk.getParentFile().mkdirs();
        // aapt packages only the manifest against framework resources at a fixed path, so this
        // test needs aapt on the PATH and that framework-res.apk on the machine that runs it. A
        // non-zero exit fails at once.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());

        Map<?, ?> info = (Map<?, ?>) dart.call(UPDATE, "getApkInfo", null).value;
        assertEquals("com.example.update", info.get("packageName"));
        assertEquals("4.2", info.get("versionName"));
        // versionCode comes back as the Long 42L and not as an Integer.
        assertEquals(42L, info.get("versionCode"));
        assertEquals("Update", info.get("appName"));
    }

    @Test
    public void installApkViewsThePackageThroughTheFileProvider() {
        // installApk answers null and does its work by starting a view activity, which the next
        // line picks up.
        assertNull(dart.call(UPDATE, "installApk", null).value);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The package is exposed as a content URI under the provider authority, with
        // apk/update_app.apk as its path, and not as a file URI.
        assertEquals("content://com.youdao.homework_student.flutter.multi_image_provider/apk/update_app.apk",
                intent.getDataString());
    }
}
