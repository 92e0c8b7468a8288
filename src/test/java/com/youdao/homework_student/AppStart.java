/*
 * Drives the app under Robolectric from a script. run reads each line, hands setting, view and
 * android lines to their handlers, sends every other line as a method-channel call through
 * dart.activity, and then lets 300 ms of app time pass. advance keeps things moving: it idles the
 * main looper, prints each reply once it is done and every message sent toward Dart, returns
 * finished screens' results, and opens any activity started for result, giving it time before
 * saving its picture. host acts for the system around the app, and fromJson turns the script's
 * JSON into argument values.
 */
package com.youdao.homework_student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import app.mimevio.YaidUtil;
import com.youdao.logstats.manager.LogConfig;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: launches the app under Robolectric and plays the Dart side. Each line of the file
 * named by -Dcalls is "channel method arguments-as-JSON"; each reply is printed, and each screen a
 * call opens is saved as a PNG under target/screens. "view TYPE {id, params...}" creates a platform
 * view as the Dart side's widget does. Lines starting "setting" or "android" are explained at
 * setting() and host(). In the JSON, {"$bytes": "file"} stands for
 * the bytes of that file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final DartSide dart = new DartSide();
    /**
     * A relative path, so the pictures land under the working directory the test runs in.
     */
    private final File screenDir = new File("target/screens");
    /**
     * Replies not printed yet, keyed "number channel method" so that two identical calls stay
     * apart; being a LinkedHashMap, it prints finished replies in the order they were sent.
     */
    private final Map<String, DartExecutor.Reply> pending = new LinkedHashMap<>();
    /**
     * Kept so the open screen's result can go back under the very intent that started it.
     */
    private ShadowActivity.IntentForResult screenIntent;
    /**
     * The screen a call opened, or null when none is open; deny and click in host need it to be
     * set.
     */
    private Activity screen;
    /**
     * Numbers the pictures from 1 across the whole run, so their names sort in the order they were
     * taken.
     */
    private int screens;
    /**
     * How many entries of the executor's received list have already been printed; it only ever
     * grows.
     */
    private int seen;
    private int calls;

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        screenDir.mkdirs();
        // The calls property must be set, or new File(null) throws a NullPointerException.
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
            // At most three parts, so the JSON keeps its spaces: 'ch getInfo {"a": 1}' gives ch,
            // getInfo and '{"a": 1}'.
            String[] parts = line.trim().split("\\s+", 3);
            // A blank line splits into a single part, so it is skipped like a # comment or a line
            // that names only a channel.
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            // A setting line needs a third part, its value.
            if (parts[0].equals("setting")) {
                setting(parts[1], parts[2]);
                continue;
            }
            // nextValue reads any JSON value (object, array, number, string or boolean); with no
            // third part, the arguments are null.
            Object arguments = parts.length == 3 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            if (parts[0].equals("view")) {
                // Copied so that removing id leaves the parsed map untouched; a view line's JSON
                // must be an object with an integer id, or the casts throw.
                Map<String, Object> params = new HashMap<>((Map<String, Object>) arguments);
                int id = (Integer) params.remove("id");
                System.out.println("view " + parts[1] + " " + id + " " + params);
                dart.activity.showPlatformView(parts[1], id, params);
            } else if (parts[0].equals("android")) {
                System.out.println("android " + parts[1] + " " + arguments);
                host(parts[1], (Map<?, ?>) arguments);
            } else {
                // The reply handle is stored under its number and name, and advance prints it once
                // it is done.
                pending.put(++calls + " " + parts[0] + " " + parts[1], dart.activity.getFlutterEngine().getDartExecutor().invokeMethod(parts[0], parts[1], arguments));
            }
            // Every line, views and host events included, gets 300 ms of app time, so its effects
            // show up before the next line runs.
            advance(300);
        }
    }

    /** Lets ms of the app's time pass, in steps: opens the screens calls start, and reports. */
    private void advance(long ms) throws IOException, InterruptedException, ClassNotFoundException {
        // Time passes in 10 ms steps, so 300 gives 30 steps and 25 gives three; 0 gives none.
        for (long step = 0; step < ms; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // A little real time for the app's background threads, because idling only moves the
            // main looper's clock.
            Thread.sleep(5);
            // The result goes back only once, and clearing screen makes room for the next screen a
            // call starts.
            if (screen != null && screen.isFinishing()) {
                ShadowActivity finished = shadowOf(screen);
                // receiveResult finds the request code from the original intent, so the main
                // activity's onActivityResult gets the code it started with.
                shadowOf(dart.activity).receiveResult(screenIntent.intent, finished.getResultCode(), finished.getResultIntent());
                screen = null;
            }
            for (Iterator<Map.Entry<String, DartExecutor.Reply>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, DartExecutor.Reply> call = it.next();
                if (call.getValue().done) {
                    // The leading number is cut off, so the output reads "channel method ->
                    // reply".
                    System.out.println(call.getKey().substring(call.getKey().indexOf(' ') + 1) + " -> " + call.getValue());
                    it.remove();
                }
            }
            List<DartExecutor.Message> received = dart.activity.getFlutterEngine().getDartExecutor().received;
            for (; seen < received.size(); seen++) {
                System.out.println("  to Dart: " + received.get(seen));
            }
            ShadowActivity.IntentForResult started = shadowOf(dart.activity).getNextStartedActivityForResult();
            // Only intents that name a class open a screen here; an implicit intent has already
            // been taken off the queue by this call and is never opened.
            if (started != null && started.intent.getComponent() != null) {
                screenIntent = started;
                // The class is loaded by name, so it must be an Activity on the test's classpath
                // or this throws.
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start and resume, so it is visible
                // before any time passes.
                Activity opened = Robolectric.buildActivity(type, started.intent).setup().get();
                screen = opened;
                // The nested advance gives the new screen 2 s to settle; results, further screens
                // and replies are all handled inside it before the outer loop goes on.
                advance(2000);
                // opened still holds the activity after screen is cleared, so a screen that
                // finished within those 2 s is saved all the same.
                save(opened);
            }
        }
    }

    /**
     * "setting yaidServer URL" points the yaid sync at URL, before the logger's init; "setting
     * receiverUrl URL" points the uploads at URL, after it; "setting wait MS" lets the app work.
     */
    private void setting(String name, String value) throws Exception {
        System.out.println("setting " + name + " " + value);
        if (name.equals("yaidServer")) {
            YaidUtil.getInstance().init(RuntimeEnvironment.getApplication(), "homework_student", value);
        } else if (name.equals("receiverUrl")) {
            LogConfig.setReceiverUrl(value);
        } else {
            // Any other name, wait included, is read as milliseconds; a value that is not a number
            // throws NumberFormatException.
            advance(Long.parseLong(value));
        }
    }

    /**
     * Plays the Android system. For the newest download: "download {status}" changes its status,
     * "download {status: 8, file}" also puts the file in place, "downloadComplete {}" sends the
     * completion notice, and "cancel {}" removes the download first, as the user does. For the
     * screen a call opened: "grant {permission}" grants a permission, "deny {}" refuses the one it
     * asked for, "camera {picture}" puts a picture before the camera, "click {id}" taps a view.
     * "picture {file, folder, folderId, date}" adds a picture to the MediaStore, "screenshot {}" saves
     * a PNG of the screen in front.
     */
    private void host(String event, Map<?, ?> arguments) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // the largest id handed out: ids are not reused after a cancel removes a download
        long id = ReflectionHelpers.<Long>getStaticField(ShadowDownloadManager.class, "queueCounter");
        // Every case below works on this id, so a script can only steer the download the app
        // queued last.
        switch (event) {
            case "download":
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
                // Status takes DownloadManager's STATUS_ codes; 8 is STATUS_SUCCESSFUL and 2 is
                // STATUS_RUNNING.
                request.setStatus((Integer) arguments.get("status"));
                if (arguments.get("file") != null) {
                    // The path comes from the app's own request, so the file lands where the app
                    // will look for it, and any file already there is replaced.
                    File destination = new File(request.getDestination().getPath());
                    destination.getParentFile().mkdirs();
                    Files.copy(new File((String) arguments.get("file")).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The URI ends in the id, which is the segment DownloadObserver parses into its
                // callback.
                app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
                break;
            case "cancel":
                manager.remove(id);
                // and the completion notice follows
            case "downloadComplete":
                // Sent to the whole application, so any receiver registered for
                // ACTION_DOWNLOAD_COMPLETE gets this id.
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                break;
            case "grant":
                // Only the permission state changes; unlike deny, the screen's permission callback
                // is not called.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions((String) arguments.get("permission"));
                break;
            case "deny":
                // Answers the screen's latest permission request by calling its callback directly,
                // with the same request code and every permission refused.
                ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
                int[] denied = new int[asked.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
                break;
            case "picture":
                BitmapFactory.Options size = new BitmapFactory.Options();
                // Only the size and MIME type are read; no pixels are decoded.
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeFile((String) arguments.get("file"), size);
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.DATA, new File((String) arguments.get("file")).getAbsolutePath());
                row.put(MediaStore.MediaColumns.MIME_TYPE, size.outMimeType);
                // These casts need integer values, and fromJson gives Integer only to numbers that
                // fit an int, so a larger value arrives as Long and the cast throws.
                row.put(MediaStore.MediaColumns.BUCKET_ID, (Integer) arguments.get("folderId"));
                row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, (String) arguments.get("folder"));
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, (Integer) arguments.get("date"));
                row.put(MediaStore.MediaColumns.WIDTH, size.outWidth);
                row.put(MediaStore.MediaColumns.HEIGHT, size.outHeight);
                app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                break;
            case "screenshot":
                // With no screen open, the main activity is pictured.
                save(screen != null ? screen : dart.activity);
                break;
            case "camera":
                // Only records the path in a system property; nothing changes on screen until code
                // that reads that property runs.
                System.setProperty(ProcessCameraProvider.PICTURE_PROPERTY, (String) arguments.get("picture"));
                break;
            default:
                // Every other event name, click included, counts as a tap: the id name, such as
                // tv_cancel_scan, is looked up in the app's package, and a name that finds no view
                // on the open screen throws a NullPointerException.
                screen.findViewById(app.getResources().getIdentifier((String) arguments.get("id"), "id", app.getPackageName())).performClick();
        }
    }

    private void save(Activity activity) throws IOException {
        View view = activity.getWindow().getDecorView();
        // At least 1×1, because createBitmap rejects a zero width or height, which a window not
        // laid out yet has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Named "<n>-<activity class>.png", with n counting from 1 across the run.
        File file = new File(screenDir, ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved: " + file);
    }

    /** JSON as Flutter's codec would hand it over: Map, List, Integer or Long, Double, String, Boolean. */
    static Object fromJson(Object json) throws JSONException, IOException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // Only an object whose sole key is $bytes becomes a byte[]; with any other key beside
            // it, it stays a map.
            if (object.length() == 1 && object.has("$bytes")) {
                return Files.readAllBytes(new File(object.getString("$bytes")).toPath());
            }
            // HashMap does not keep the JSON key order.
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // A Long that fits an int becomes Integer (42L gives 42), while 5000000000 stays Long.
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) {
            return ((Long) json).intValue();
        }
        // JSONObject.NULL, which is JSON null, becomes Java null; strings, booleans, doubles and
        // other numbers pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
