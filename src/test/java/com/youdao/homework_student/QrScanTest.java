/*
 * Runs the QR scan round trip under Robolectric, with the scan screen started from the Dart side
 * and its answer returned as the channel reply. cameraSees turns a text into a QR picture and
 * names the PNG file in a system property read through ProcessCameraProvider. startScan sends
 * qrScan and builds the activity that was started for result. scan advances the main looper until
 * the screen finishes, and finish hands the screen's result back and waits for the reply. Every
 * test calls cameraSees before startScan, and finish asserts that the screen is already finishing.
 */
package com.youdao.homework_student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;

import app.dialog.MessageDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.youdao.homework_student.qrscan.QrScanActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import scan.LoadingDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private static final String QR_SCAN = "com.youdao.homework_student/qr_scan";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartSide dart = new DartSide();
    /**
     * Set by startScan and read by finish, so finish works only after startScan in the same test.
     */
    private DartExecutor.Reply reply;
    /**
     * Kept so that aDeniedCameraAnswersNoPermission can recreate the same screen.
     */
    private ActivityController<QrScanActivity> screen;

    /** A picture of a QR code holding text, as the camera would see it. */
    private void cameraSees(String text) throws Exception {
        // Asking for 240×240 gives a matrix of that size, so each set bit becomes one opaque black
        // pixel and each clear bit one opaque white pixel below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect and the modules keep
            // sharp edges.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the file path is handed over, so the file must stay in the temporary folder until
        // the test ends.
        System.setProperty(ProcessCameraProvider.PICTURE_PROPERTY, file.getPath());
    }

    /** Sends qrScan and opens the screen MainActivity starts for it. */
    private QrScanActivity startScan(boolean cameraAllowed) {
        if (cameraAllowed) {
            // Robolectric denies permissions that are not granted, and
            // aDeniedCameraAnswersNoPermission relies on that.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The reply is not complete yet; it completes only when the scan result reaches the
        // starting activity in finish.
        reply = dart.activity.getFlutterEngine().getDartExecutor().invokeMethod(QR_SCAN, "qrScan", null);
        ShadowActivity.IntentForResult started = shadowOf(dart.activity).getNextStartedActivityForResult();
        // 40 is the request code the starting activity uses for the scan screen.
        assertEquals(40, started.requestCode);
        // setup() takes the screen through create, start, resume and visible, so it is running
        // before scan advances the looper.
        screen = Robolectric.buildActivity(QrScanActivity.class, started.intent).setup();
        return screen.get();
    }

    /** Lets the camera run for a while, or until the screen finishes. */
    private void scan(QrScanActivity activity, int frames) {
        // Each round moves the main looper 100 ms of virtual time and sleeps 20 ms of real time so
        // that work off the main thread can run. For example, 100 rounds allow at most 10 s of
        // virtual time and 2 s of sleep.
        for (int i = 0; i < frames && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands the screen's result back to MainActivity, as Android does, and reads the reply. */
    private Object finish(QrScanActivity activity) {
        assertTrue(activity.isFinishing());
        ShadowActivity screen = shadowOf(activity);
        // Robolectric matches this intent against the activities started for result to recover
        // request code 40, so it must name QrScanActivity as the started intent does.
        shadowOf(dart.activity).receiveResult(new Intent(dart.activity, QrScanActivity.class), screen.getResultCode(), screen.getResultIntent());
        DartSide.await(() -> reply.done);
        return reply.value;
    }

    @Test
    public void aLoginCodeAnswersWithItsJson() throws Exception {
        cameraSees("{\"token\":\"t1\",\"classId\":\"c1\"}");
        QrScanActivity activity = startScan(true);
        // The loop stops early once the decoded code ends the screen, so 100 rounds is only an
        // upper bound.
        scan(activity, 100);
        assertEquals("{\"token\":\"t1\",\"classId\":\"c1\"}", finish(activity));
    }

    @Test
    public void anotherCodeKeepsScanningWithTheLoadingDialog() throws Exception {
        cameraSees("https://example.com/not-a-login");
        QrScanActivity activity = startScan(true);
        // 30 rounds, or 3 s of virtual time, without finishing show that a code that is not a
        // login code keeps the screen open.
        scan(activity, 30);
        assertFalse(activity.isFinishing());
        boolean loading = false;
        // The dialog may sit anywhere in the fragment list, so the whole list is searched.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            loading |= fragment instanceof LoadingDialogFragment;
        }
        assertTrue(loading);
    }

    @Test
    public void cancelAnswersBack() throws Exception {
        cameraSees("nothing to see");
        QrScanActivity activity = startScan(true);
        // The click comes before any scan rounds, so the answer comes from cancelling and not from
        // a decoded code.
        activity.findViewById(R.id.tv_cancel_scan).performClick();
        assertEquals("back", finish(activity));
    }

    @Test
    public void leavingWithoutAResultAnswersNull() throws Exception {
        cameraSees("nothing to see");
        QrScanActivity activity = startScan(true);
        // Finishing without setting a result leaves the result code as cancelled with no data,
        // which must give a null reply.
        activity.finish();
        assertNull(finish(activity));
    }

    @Test
    public void aDeniedCameraAnswersNoPermission() {
        startScan(false);
        // The explanation is restored when the screen is recreated, as on a rotation.
        QrScanActivity activity = screen.recreate().get();
        // After recreation the explanation dialog must be the first fragment in the list.
        Fragment explanation = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(explanation instanceof MessageDialogFragment);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // A denial of the requested camera permission must end the screen with the noPermission
        // answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("noPermission", finish(activity));
    }
}
