/*
 * Tests the paper scanner in three ways: cropImage finding a sheet in a photo and straightening
 * it, cropImageByPoints cutting out a given quad, and the scanner platform view, which gets its
 * camera picture from a file named in a system property and reports to the Dart side. Test photos
 * are 480x640 PNGs holding a 400x560 sheet turned 3 degrees about the centre. Expected corners are
 * therefore computed, not stored, and found corners may be off by up to 12 pixels. Calls the
 * native side makes to Dart are read from the executor's received list.
 */
package com.youdao.homework_student;

import static com.youdao.homework_student.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperScanTest {
    private static final String PAPER = "paper_scan";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartSide dart = new DartSide();

    /** The sheet's corners: 400x560, turned 3 degrees, in the middle of a 480x640 dark photo. */
    private static float[] sheetCorners() {
        double angle = Math.toRadians(3);
        // The local corners run top-left, top-right, bottom-right, bottom-left, with y growing
        // downward.
        double[][] local = {{-200, -280}, {200, -280}, {200, 280}, {-200, 280}};
        float[] corners = new float[8];
        for (int i = 0; i < 4; i++) {
            // Each corner is turned 3 degrees and moved to the photo's centre (240, 320): (-200,
            // -280) becomes x = 240 - 200cos3° + 280sin3° ≈ 54.9 and y = 320 - 200sin3° - 280cos3°
            // ≈ 29.9.
            corners[i * 2] = (float) (240 + local[i][0] * Math.cos(angle) - local[i][1] * Math.sin(angle));
            corners[i * 2 + 1] = (float) (320 + local[i][0] * Math.sin(angle) + local[i][1] * Math.cos(angle));
        }
        return corners;
    }

    private File photo(boolean withSheet) throws Exception {
        // By default a dark grey background with off-white paper, so the sheet stands out clearly.
        return photo(withSheet, 0xff303030, 0xfff2f0e6);
    }

    private File photo(boolean withSheet, int background, int paper) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        if (withSheet) {
            float[] c = sheetCorners();
            Path sheet = new Path();
            sheet.moveTo(c[0], c[1]);
            for (int i = 1; i < 4; i++) {
                sheet.lineTo(c[i * 2], c[i * 2 + 1]);
            }
            sheet.close();
            Paint paint = new Paint();
            // No anti-aliasing is set, so the sheet's edges are hard steps between the two
            // colours.
            paint.setColor(paper);
            new Canvas(bitmap).drawPath(sheet, paint);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the detector sees exactly these two colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static void assertCornersNearTheSheet(JSONArray points) throws Exception {
        assertEquals(8, points.length());
        float[] expected = sheetCorners();
        for (int i = 0; i < 8; i++) {
            // getInt truncates each coordinate to an int, and each must lie within 12 pixels of
            // the computed value.
            assertEquals(expected[i], points.getInt(i), 12);
        }
    }

    @Test
    public void cropImageFindsAndStraightensTheSheet() throws Exception {
        // init answers with a null value.
        assertNull(dart.call(PAPER, "init", null).value);
        String saveDir = folder.newFolder().getPath();
        JSONObject info = new JSONObject((String) dart.call(PAPER, "cropImage", args("path", photo(true).getPath(), "saveDir", saveDir)).value);
        assertTrue(new File(info.getString("rawImagePath")).isFile());
        assertCornersNearTheSheet(info.getJSONArray("edgePoints"));
        BitmapFactory.Options cropped = size(info.getString("croppedImagePath"));
        // The straightened crop must come out close to the sheet's own 400x560 size, within 16
        // pixels.
        assertEquals(400, cropped.outWidth, 16);
        assertEquals(560, cropped.outHeight, 16);

        // With no sheet, the raw image is still written, the edge points are empty and there is no
        // croppedImagePath key.
        JSONObject none = new JSONObject((String) dart.call(PAPER, "cropImage", args("path", photo(false).getPath(), "saveDir", saveDir)).value);
        assertTrue(new File(none.getString("rawImagePath")).isFile());
        assertEquals(0, none.getJSONArray("edgePoints").length());
        assertFalse(none.has("croppedImagePath"));
    }

    @Test
    public void cropImageByPointsCropsTheGivenQuad() throws Exception {
        String raw = photo(true).getPath();
        String target = new File(folder.getRoot(), "quad.jpg").getPath();
        // An axis-aligned quad from (40, 60) to (240, 360), which must crop to 200x300.
        List<Object> quad = Arrays.asList(40, 60, 240, 60, 240, 360, 40, 360);
        assertEquals(true, dart.call(PAPER, "cropImageByPoints", args("rawPath", raw, "croppedPath", target, "coordinates", quad)).value);
        assertEquals(200, size(target).outWidth);
        assertEquals(300, size(target).outHeight);

        String error = "cropBitmapByPath: file not exists";
        // Six coordinates, only three corners, get the same error code as a missing file.
        assertEquals(error, dart.call(PAPER, "cropImageByPoints", args("rawPath", raw, "croppedPath", target, "coordinates", quad.subList(0, 6))).errorCode);
        assertEquals(error, dart.call(PAPER, "cropImageByPoints", args("rawPath", raw + ".gone", "croppedPath", target, "coordinates", quad)).errorCode);
        assertEquals(error, dart.call(PAPER, "cropImage", args("path", raw + ".gone", "saveDir", folder.getRoot().getPath())).errorCode);
        File notAPicture = folder.newFile("notes.txt");
        // A file that exists but is not an image gets a separate decode failed code.
        assertEquals("cropBitmapByPath: decode failed", dart.call(PAPER, "cropImage", args("path", notAPicture.getPath(), "saveDir", folder.getRoot().getPath())).errorCode);
    }

    /** The methods of the calls the native side made to the Dart side. */
    private List<String> events() {
        List<String> seen = new ArrayList<>();
        // received holds each call the native side sent to the Dart side, in order.
        for (DartExecutor.Message message : dart.activity.getFlutterEngine().getDartExecutor().received) {
            seen.add(message.call.method);
        }
        return seen;
    }

    /** The tips the scanner view asked the Dart side to show. */
    private String tips() {
        StringBuilder tips = new StringBuilder();
        for (DartExecutor.Message message : dart.activity.getFlutterEngine().getDartExecutor().received) {
            if (message.call.method.equals("showTipsText")) {
                // The arguments of every showTipsText call are appended, so contains matches a tip
                // from any of them.
                tips.append(message.call.arguments);
            }
        }
        return tips.toString();
    }

    @Test
    public void aSheetInADimRoomAsksForLight() throws Exception {
        // PICTURE_PROPERTY names the file the scanner view gets as its camera picture; here a dim
        // grey sheet on a near-black background.
        System.setProperty(ProcessCameraProvider.PICTURE_PROPERTY, photo(true, 0xff101010, 0xff505050).getPath());
        // Shows the platform view of type paper_scan/scanView with id 7, with scanning starting at
        // once.
        dart.activity.showPlatformView("paper_scan/scanView", 7,
                args("saveDir", folder.newFolder().getPath(), "autoStartScan", true, "takePictureOrientation", 0));
        // Waits until the tip asking for more light has been shown.
        DartSide.await(() -> tips().contains("请移至明亮处或打开手电筒"));
        // No capture is started in this light.
        assertFalse(events().contains("takePictureStart"));
    }

    @Test
    public void theScannerViewCapturesAStillSheet() throws Exception {
        System.setProperty(ProcessCameraProvider.PICTURE_PROPERTY, photo(true).getPath());
        String saveDir = folder.newFolder().getPath();
        dart.activity.showPlatformView("paper_scan/scanView", 7,
                args("saveDir", saveDir, "autoStartScan", true, "takePictureOrientation", 0));
        // By the time a capture succeeds, the preview must have reported ready, a first rectangle
        // must have been sent and a capture must have been started.
        DartSide.await(() -> events().contains("takePictureSuccess"));
        assertTrue(events().toString(), events().containsAll(Arrays.asList("previewReady", "firstRect", "takePictureStart")));
        MethodCall success = null;
        // The last takePictureSuccess is kept, should there be more than one.
        for (DartExecutor.Message message : dart.activity.getFlutterEngine().getDartExecutor().received) {
            if (message.call.method.equals("takePictureSuccess")) {
                success = message.call;
            }
        }
        JSONObject captured = new JSONObject((String) success.arguments);
        assertCornersNearTheSheet(captured.getJSONArray("edgePoints"));
        assertTrue(new File(captured.getString("croppedImagePath")).isFile());
        assertTrue(captured.getString("rawImagePath").startsWith(saveDir));

        // The view's own channel is its view type with the id appended; a manual takePicture
        // answers with JSON holding eight edge point values.
        DartExecutor.Reply picture = dart.call("paper_scan/scanView7", "takePicture", null);
        assertEquals(8, new JSONObject((String) picture.value).getJSONArray("edgePoints").length());

        ImageView outline = dart.activity.findViewById(com.youdao.paper_scan.R.id.view_object_rect);
        // Waits until the outline view shows a bitmap drawable with a bitmap in it.
        DartSide.await(() -> outline.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) outline.getDrawable()).getBitmap() != null);
        // stopScan answers null; after a second of main looper time the outline's drawable no
        // longer holds a bitmap.
        assertNull(dart.call("paper_scan/scanView7", "stopScan", null).value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((BitmapDrawable) outline.getDrawable()).getBitmap());
    }
}
