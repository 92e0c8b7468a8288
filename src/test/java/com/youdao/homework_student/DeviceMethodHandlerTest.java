/*
 * Tests MainActivity's device channel end to end through DartSide. It covers opening this app's
 * settings page, the device id, the API level, the vendor read from an APK Signing Block, saving
 * images into MediaStore and rotating image files. Pictures are built in memory as one-colour
 * bitmaps of known size. apk writes a minimal ZIP and, when asked, splices a hand-built signing
 * block in front of its central directory, the layout the channel reader parses. Results are
 * checked on what the handler leaves behind: started intents, MediaStore rows and decoded image
 * bounds.
 */
package com.youdao.homework_student;

import static com.youdao.homework_student.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import channelreader.ChannelReader;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceMethodHandlerTest {
    private static final String DEVICE = "com.youdao.homework_student/device";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gives a width by height image of one opaque colour, encoded in the given format; the quality
     * of 90 only matters for JPEG, since PNG is lossless.
     */
    private static byte[] picture(int width, int height, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void dispatchAppSettingOpensThisAppsDetails() {
        DartSide dart = new DartSide();
        assertEquals(true, dart.call(DEVICE, "dispatchAppSetting", null).value);
        // The reply true alone does not show what was opened, so the started intent is read back
        // from the shadow application.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.youdao.homework_student", intent.getDataString());
    }

    @Test
    public void deviceIdIsStableAndSdkIsTheApiLevel() {
        DartSide dart = new DartSide();
        Object id = dart.call(DEVICE, "getDeviceId", null).value;
        assertNotNull(id);
        assertEquals(id, dart.call(DEVICE, "getDeviceId", null).value);
        assertEquals(35, dart.call(DEVICE, "getAndroidSdkInit", null).value);
    }

    @Test
    public void vendorIsTheChannelInTheApkSigningBlock() throws Exception {
        File signed = apk("signed.apk", "{\"channel\":\"huawei\"}");
        // A ZIP with no signing block must give null from the reader, so the "huawei" below can
        // only come from the spliced block.
        assertNull(ChannelReader.readChannelEntry(apk("plain.apk", null)));
        // sourceDir is changed before the DartSide is built, so MainActivity reads the signed file
        // when it answers getVendor; the expected reply is the channel field of the block's JSON
        // value.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = signed.getPath();
        assertEquals("huawei", new DartSide().call(DEVICE, "getVendor", null).value);
    }

    @Test
    public void saveImageToGalleryWritesAPublishedPicture() throws Exception {
        DartSide dart = new DartSide();
        byte[] png = picture(30, 20, Bitmap.CompressFormat.PNG);
        // The same PNG bytes are saved under a .PNG name and a .jpg name. The rows below show that
        // the stored type follows the name's extension, upper case included, and that the second
        // file was written as JPEG.
        assertEquals(true, dart.call(DEVICE, "saveImageToGallery", args("data", png, "name", "a.PNG")).value);
        assertEquals(true, dart.call(DEVICE, "saveImageToGallery", args("data", png, "name", "b.jpg")).value);

        String[] columns = {MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.IS_PENDING, MediaStore.MediaColumns.DATA};
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "_id")) {
            rows.moveToFirst();
            assertEquals("image/png", rows.getString(0));
            rows.moveToNext();
            assertEquals("image/jpeg", rows.getString(0));
            // An IS_PENDING of 0 shows the row was published, not left hidden as if still being
            // written.
            assertEquals(0, rows.getInt(1));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Decoding only the bounds of the file named in the DATA column shows the width kept
            // at 30 and the content really JPEG.
            BitmapFactory.decodeFile(rows.getString(2), options);
            assertEquals(30, options.outWidth);
            assertEquals("image/jpeg", options.outMimeType);
        }
    }

    @Test
    public void saveImageToGalleryRefusesMissingArgumentsAndNonImages() {
        DartSide dart = new DartSide();
        // A missing data argument gives an error reply with code invalidParams, while bytes that
        // are not an image give a plain false value, not an error.
        assertEquals("invalidParams", dart.call(DEVICE, "saveImageToGallery", args("name", "a.png")).errorCode);
        DartExecutor.Reply reply = dart.call(DEVICE, "saveImageToGallery", args("data", new byte[]{1, 2, 3}, "name", "a.png"));
        assertEquals(false, reply.value);
    }

    @Test
    public void rotateImageAddsTheAngleAndSavesJpeg() throws Exception {
        File source = folder.newFile("in.jpg");
        Files.write(source.toPath(), picture(40, 20, Bitmap.CompressFormat.JPEG));
        File target = new File(folder.getRoot(), "out.png");
        DartSide dart = new DartSide();
        // The 40x20 source turned by 90 degrees must come out 20x40. The target is named out.png,
        // yet the file must be JPEG, so the output format does not follow the save path.
        assertEquals(true, dart.call(DEVICE, "rotateImage",
                args("path", source.getPath(), "rotation", 90.0, "savePath", target.getPath())).value);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), options);
        assertEquals(20, options.outWidth);
        assertEquals(40, options.outHeight);
        assertEquals("image/jpeg", options.outMimeType);

        // Without rotation and savePath the call is refused with invalidParams.
        assertEquals("invalidParams", dart.call(DEVICE, "rotateImage", args("path", source.getPath())).errorCode);
    }

    /** A ZIP file, with an APK Signing Block holding the channel entry when channel is given. */
    private File apk(String name, String channel) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[]{0, 1, 2});
        }
        byte[] bytes = zip.toByteArray();
        if (channel != null) {
            byte[] value = channel.getBytes(StandardCharsets.UTF_8);
            // The capacity is made up of 8 bytes for the leading size, 12 for the pair's 8-byte
            // length and 4-byte id, then the value, 8 for the trailing size and 16 for the magic;
            // for the 20-byte JSON {"channel":"huawei"} that totals 64 bytes.
            ByteBuffer block = ByteBuffer.allocate(8 + 12 + value.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
            // Both size fields count the block without the leading size field: 64 - 8 = 56 in the
            // example.
            long size = block.capacity() - 8;
            // The pair length covers the id and the value, 4 + 20 = 24 here; all fields are
            // little-endian, as the APK Signing Block format requires.
            block.putLong(size).putLong(4 + value.length).putInt(ChannelReader.CHANNEL_ID).put(value)
                    .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // ZipOutputStream wrote no archive comment here, so the End of Central Directory
            // record is the last 22 bytes, and its offset 16 holds the central directory's start.
            int eocd = bytes.length - 22;
            int centralDirectory = in.getInt(eocd + 16);
            ByteBuffer out = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
            // The block goes between the last entry's data and the central directory, which is
            // where a signing block has to sit.
            out.put(bytes, 0, centralDirectory).put(block.array()).put(bytes, centralDirectory, bytes.length - centralDirectory);
            // The EOCD record has moved by the block's length, so its central-directory offset is
            // rewritten at the shifted position to point past the inserted block.
            out.putInt(eocd + block.capacity() + 16, centralDirectory + block.capacity());
            bytes = out.array();
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
