package com.youdao.homework_student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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
import java.util.HashMap;
import java.util.Iterator;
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
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The start: launches the app under Robolectric and plays the Dart side. Each line of the file
 * named by -Dcalls is "channel method arguments-as-JSON"; each reply is printed, and each screen a
 * call opens is saved as a PNG under target/screens. Lines starting "setting" or "android" are
 * explained at setting() and host(). In the JSON, {"$bytes": "file"} stands for
 * the bytes of that file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private int screens;

    @Test
    public void run() throws Exception {
        DartSide dart = new DartSide();
        File screenDir = new File("target/screens");
        screenDir.mkdirs();
        int seen = 0;
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            Object arguments = parts.length == 3 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            if (parts[0].equals("setting")) {
                setting(parts[1], parts[2]);
                continue;
            }
            if (parts[0].equals("android")) {
                System.out.println("android " + parts[1] + " " + arguments);
                host(parts[1], (Map<?, ?>) arguments);
            } else {
                System.out.println(parts[0] + " " + parts[1] + " -> " + dart.call(parts[0], parts[1], arguments));
            }
            List<DartExecutor.Message> received = dart.activity.getFlutterEngine().getDartExecutor().received;
            for (; seen < received.size(); seen++) {
                System.out.println("  to Dart: " + received.get(seen));
            }
            Intent started = shadowOf(dart.activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                save(Robolectric.buildActivity(type, started).setup().get(), screenDir);
            }
        }
    }

    /**
     * "setting yaidServer URL" points the yaid sync at URL, before the logger's init; "setting
     * receiverUrl URL" points the uploads at URL, after it; "setting wait MS" lets the app work.
     */
    private static void setting(String name, String value) throws InterruptedException {
        System.out.println("setting " + name + " " + value);
        if (name.equals("yaidServer")) {
            YaidUtil.getInstance().init(RuntimeEnvironment.getApplication(), "homework_student", value);
        } else if (name.equals("receiverUrl")) {
            LogConfig.setReceiverUrl(value);
        } else {
            for (long end = System.currentTimeMillis() + Long.parseLong(value); System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    /**
     * Plays the Android system for the newest download: "download {status}" changes its status,
     * "download {status: 8, file}" also puts the file in place, "downloadComplete {}" sends the
     * completion notice, and "cancel {}" removes the download first, as the user does.
     */
    private void host(String event, Map<?, ?> arguments) throws IOException {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = shadowOf(manager).getRequestCount() - 1;
        if (event.equals("download")) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            request.setStatus((Integer) arguments.get("status"));
            if (arguments.get("file") != null) {
                File destination = new File(request.getDestination().getPath());
                destination.getParentFile().mkdirs();
                Files.copy(new File((String) arguments.get("file")).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        } else {
            if (event.equals("cancel")) {
                manager.remove(id);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Activity activity, File dir) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved: " + file);
    }

    /** JSON as Flutter's codec would hand it over: Map, List, Integer or Long, Double, String, Boolean. */
    static Object fromJson(Object json) throws JSONException, IOException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has("$bytes")) {
                return Files.readAllBytes(new File(object.getString("$bytes")).toPath());
            }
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
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) {
            return ((Long) json).intValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
