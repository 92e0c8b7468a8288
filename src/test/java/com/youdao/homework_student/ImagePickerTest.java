/*
 * Drives the image picker as the Dart side would. chooseImages makes MainActivity start
 * ImagePickActivity for a result. The test builds that activity from the started intent, taps its
 * grid, hands the result back and reads the reply. Before each test the MediaStore holds three
 * Camera pictures dated 300, 200 and 150 and one Screenshots picture dated 100; folders and
 * pictures are listed newest first, so the grid opens on Camera. Selections live in the
 * MediaManager singleton, which is why the main activity is torn down after each test.
 */
package com.youdao.homework_student;

import static com.youdao.homework_student.DartSide.args;
import static com.youdao.homework_student.DartSide.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imagepicker.cache.MediaManager;
import com.youdao.homework_student.imagepicker.media.ImageInfo;
import com.youdao.homework_student.imagepicker.media.MediaFile;
import com.youdao.homework_student.imagepicker.media.VideoInfo;
import com.youdao.homework_student.imagepicker.view.ImagePickActivity;
import com.youdao.homework_student.imagepicker.view.ImagePreviewActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    private static final String PICKER = "com.youdao.homework_student/image_picker";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test, so each test gets its own MainActivity and
     * engine.
     */
    private final DartSide dart = new DartSide();
    private DartExecutor.Reply reply;
    private ShadowActivity.IntentForResult started;
    private Uri cameraSecond;
    private ActivityController<ImagePickActivity> screen;

    /** A picture file and its MediaStore row, in a folder (bucket). */
    private Uri addPicture(int bucket, String bucketName, int width, int height, long date) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The fill colour is derived from date with the alpha byte forced to ff, so each picture
        // is opaque and its pixels vary with its date.
        bitmap.eraseColor(0xff000000 | (int) (date * 2654435761L));
        // Every picture has the same name, each in its own folder.
        File file = new File(folder.newFolder(), "IMG.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucket);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        // The returned content Uri lets a test refer to the row later, as
        // picturesPassedInComeBackSelected does with cameraSecond.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void putPictures() throws Exception {
        // Granted before any picker starts, so the picker has the media-read permission when it
        // queries MediaStore.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        addPicture(1, "Camera", 400, 300, 300);
        // This picture is 300x600 and dated 200, which puts it at grid position 1 in Camera.
        cameraSecond = addPicture(1, "Camera", 300, 600, 200);
        addPicture(1, "Camera", 200, 200, 150);
        addPicture(2, "Screenshots", 320, 640, 100);
    }

    /** Closes the app, as Android does, so the plugin releases the picker's state. */
    @After
    public void closeApp() {
        dart.controller.pause().stop().destroy();
    }

    /** Sends chooseImages and opens the picker MainActivity starts, once its grid shows pictures. */
    private ImagePickActivity choose(Map<String, Object> arguments) {
        // invokeMethod is used instead of dart.call because the reply only comes after the picker
        // finishes; call would wait on it here and time out.
        reply = dart.activity.getFlutterEngine().getDartExecutor().invokeMethod(PICKER, "chooseImages", arguments);
        started = shadowOf(dart.activity).getNextStartedActivityForResult();
        // receiveResult in finish matches the result to this started intent, so the request code
        // checked here is the one the result comes back under.
        assertEquals(1111, started.requestCode);
        // Android would start the activity itself; here it is built from the very intent
        // MainActivity sent, so it sees the same extras.
        screen = Robolectric.buildActivity(ImagePickActivity.class, started.intent).setup();
        ImagePickActivity picker = screen.get();
        // Grid children appear only after the pictures load and lay out, so no tap is made on an
        // empty grid.
        await(() -> grid(picker).getChildCount() > 0);
        return picker;
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.gridView);
    }

    private static void tapCheck(Activity picker, int position) {
        // A holder for a position exists only once that row is laid out. Clicking the check area,
        // not the whole cell, toggles selection; a click on the cell opens the preview.
        await(() -> grid(picker).findViewHolderForAdapterPosition(position) != null);
        grid(picker).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo_check_area).performClick();
    }

    /** Hands the picker's result to MainActivity, as Android does, and waits for the reply. */
    private Object finish(Activity picker) {
        // Waits for the picker to finish itself, so its result code and intent are final.
        await(picker::isFinishing);
        // receiveResult delivers the picker's result to MainActivity, as the system would, matched
        // to the request by started.intent.
        shadowOf(dart.activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> reply.done);
        return reply.value;
    }

    @Test
    public void twoPickedPicturesComeBackCompressed() {
        ImagePickActivity picker = choose(args("max", 2, "maxWidth", 100.0, "maxHeight", 100.0, "quality", 80));
        // Three items, because only the Camera folder's pictures are shown.
        assertEquals(3, grid(picker).getAdapter().getItemCount());
        tapCheck(picker, 0);
        tapCheck(picker, 1);
        // The third tap is beyond max 2 and is ignored, so the selection stays at 2.
        tapCheck(picker, 2);
        assertEquals(2, MediaManager.getInstance().size());

        picker.findViewById(R.id.confirm).performClick();
        List<?> picked = (List<?>) finish(picker);
        assertEquals(2, picked.size());
        // The two picks get distinct compressed files even though every source file is named
        // IMG.jpg.
        assertNotEquals(((Map<?, ?>) picked.get(0)).get("compressedPath"), ((Map<?, ?>) picked.get(1)).get("compressedPath"));
        for (Object item : picked) {
            Map<?, ?> media = (Map<?, ?>) item;
            assertTrue(new File((String) media.get("compressedPath")).isFile());
            assertTrue((Integer) media.get("compressedWidth") <= 100 && (Integer) media.get("compressedHeight") <= 100);
            assertEquals(false, media.get("isVideo"));
        }
        assertEquals(400, ((Map<?, ?>) picked.get(0)).get("originalWidth"));
        // The first pick is the newest picture, 400x300. Fitting it into 100x100 scales both sides
        // by 0.25, giving 100x75.
        assertEquals(75, ((Map<?, ?>) picked.get(0)).get("compressedHeight"));
    }

    @Test
    public void anotherFolderAndThePreviewToggle() throws Exception {
        ImagePickActivity picker = choose(args("max", 2));
        // goAlbum opens the folder list, which holds Camera and then Screenshots.
        picker.goAlbum(null);
        await(() -> picker.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildCount() == 2);
        RecyclerView folders = picker.findViewById(R.id.recycler_view);
        assertEquals("Screenshots", ((TextView) folders.getChildAt(1).findViewById(R.id.folder_name)).getText().toString());
        // A new folder in front moves the rows down; Screenshots gains a picture.
        addPicture(3, "Downloads", 100, 100, 400);
        addPicture(2, "Screenshots", 100, 100, 50);
        // Idling lets the insert notifications run on the main looper before the screen is paused
        // and resumed, after which the list is expected to show three folders.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().resume();
        await(() -> folders.getChildCount() == 3);
        // Screenshots is now last, at index 2, and counts 2 pictures: the old one and the one
        // dated 50.
        assertEquals("2", ((TextView) folders.getChildAt(2).findViewById(R.id.folder_count)).getText().toString());
        assertEquals("Camera", ((TextView) folders.getChildAt(1).findViewById(R.id.folder_name)).getText().toString());
        // Clicking the Camera row switches the grid back to its three pictures.
        folders.getChildAt(1).performClick();
        await(() -> grid(picker) != null && grid(picker).getChildCount() == 3);

        // A tap while the grid waits for layout has no position and is dropped.
        grid(picker).getAdapter().notifyDataSetChanged();
        grid(picker).getChildAt(0).performClick();
        // The dropped tap started nothing.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        await(() -> grid(picker).findViewHolderForAdapterPosition(0) != null);
        grid(picker).getChildAt(0).performClick();
        // A click once the holder is laid out opens ImagePreviewActivity for a result.
        Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
        ImagePreviewActivity previewScreen = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // The bottom bar toggles the previewed picture's selection: the first tap adds it and the
        // second removes it.
        previewScreen.findViewById(R.id.bottom_bar).performClick();
        assertEquals(1, MediaManager.getInstance().size());
        previewScreen.findViewById(R.id.bottom_bar).performClick();
        assertEquals(0, MediaManager.getInstance().size());
    }

    @Test
    public void imagesAndVideosComeBackWholeThroughAParcel() {
        ImageInfo image = new ImageInfo();
        image.setPath("/pictures/IMG.jpg");
        image.setWidth(400);
        image.setHeight(300);
        VideoInfo video = new VideoInfo();
        video.setPath("/movies/clip.mp4");
        video.setDuration(5000);
        Parcel parcel = Parcel.obtain();
        // The list holds the same image twice around a video and is read back with MediaFile's
        // class loader, so the ImageInfo and VideoInfo entries can be rebuilt in order.
        parcel.writeList(Arrays.asList(image, video, image));
        // The read position must be rewound to 0 after writing, or readList would start at the end
        // of the data.
        parcel.setDataPosition(0);
        List<MediaFile> read = new ArrayList<>();
        parcel.readList(read, MediaFile.class.getClassLoader());
        parcel.recycle();
        // The delta of 0 makes this an exact comparison done in doubles.
        assertEquals(300, ((ImageInfo) read.get(0)).getHeight(), 0);
        assertEquals(5000, ((VideoInfo) read.get(1)).getDuration());
        assertEquals("/pictures/IMG.jpg", read.get(2).getPath());
    }

    @Test
    public void cancelAnswersNullAndASecondCallIsRefused() {
        ImagePickActivity picker = choose(args("max", 2));
        // While the first chooseImages still waits for its picker, a second call is answered at
        // once with the error code "pendingResult not null", and the first call stays pending.
        DartExecutor.Reply second = dart.call(PICKER, "chooseImages", args("max", 2));
        assertEquals("pendingResult not null", second.errorCode);
        // Closing the picker without confirming makes the first call answer null.
        picker.onCloseClick(null);
        assertNull(finish(picker));
    }

    @Test
    public void picturesPassedInComeBackSelected() {
        // The path points at no file and only the uri matches the second Camera picture, so the
        // preselection must be matched by its uri.
        Map<String, Object> chosen = args("path", "/gone/200.jpg", "uri", cameraSecond.toString(), "folderId", 1, "isVideo", false);
        ImagePickActivity picker = choose(args("max", 2, "selectedImages", Collections.singletonList(chosen)));
        // Position 1 holds that picture, and its badge shows order 1.
        TextView badge = grid(picker).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_index);
        assertEquals("1", badge.getText().toString());
        // The unselected cell's badge has a different background drawable from the selected one's.
        assertFalse(grid(picker).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_index)
                .getBackground() == badge.getBackground());
    }
}
