/*
 * Connects a Flutter method channel to an Android picker activity, so Dart code can pick images
 * and videos and get them back as maps. onAttachedToEngine opens the channel and hands the context
 * to the MediaManager singleton. Attaching to an activity registers the result listener. A
 * "chooseImages" call seeds MediaManager with any preselected items and starts ImagePickActivity
 * with request code 1111, keeping the channel Result in pendingResult. When that activity returns,
 * the listener reads MediaManager's items back into maps and completes the pending Result.
 * pendingResult is the shared state that allows only one pick to be in flight.
 */
package app.imagepicker.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.youdao.homework_student.imagepicker.media.ImageInfo;
import com.youdao.homework_student.imagepicker.media.MediaFile;
import com.youdao.homework_student.imagepicker.media.VideoInfo;
import com.youdao.homework_student.imagepicker.view.ImagePickActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import engine.plugin.FlutterPlugin;

public final class ImagePickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private MethodChannel channel;
    private Context context;
    /**
     * Handles only request code 1111 and returns false on every path, so other result listeners on
     * the activity still receive the same result.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override // ActivityResultListener
        public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != 1111) {
                return false;
            }
            // Any result code but RESULT_OK, such as a cancel, answers the call with null.
            if (resultCode == Activity.RESULT_OK) {
                // The selection is read back from the same MediaManager singleton that
                // onMethodCall seeds with the preselected items.
                ArrayList<MediaFile> items = MediaManager.getInstance().getItems();
                ArrayList selected = new ArrayList();
                for (MediaFile mediaFile : items) {
                    // The keys written here are the same ones onMethodCall reads from
                    // "selectedImages", so a returned list can be passed back unchanged as the
                    // preselection of a later call.
                    HashMap entry = new HashMap();
                    entry.put("path", mediaFile.getPath());
                    entry.put("mime", mediaFile.getMime());
                    entry.put("folderId", Integer.valueOf(mediaFile.getFolderId()));
                    entry.put("folderName", mediaFile.getFolderName());
                    entry.put("dateToken", Long.valueOf(mediaFile.getDateToken()));
                    // A missing uri is sent as null, not converted to a string.
                    entry.put("uri", mediaFile.getUri() == null ? null : mediaFile.getUri().toString());
                    entry.put("compressedPath", mediaFile.getCompressedPath());
                    entry.put("originalWidth", Integer.valueOf(mediaFile.getOriginalWidth()));
                    entry.put("originalHeight", Integer.valueOf(mediaFile.getOriginalHeight()));
                    entry.put("compressedWidth", Integer.valueOf(mediaFile.getCompressedWidth()));
                    entry.put("compressedHeight", Integer.valueOf(mediaFile.getCompressedHeight()));
                    // "duration" is present only for video entries, and "isVideo" is always
                    // written.
                    if (mediaFile instanceof VideoInfo) {
                        entry.put("isVideo", Boolean.TRUE);
                        entry.put("duration", Long.valueOf(((VideoInfo) mediaFile).getDuration()));
                    } else {
                        entry.put("isVideo", Boolean.FALSE);
                    }
                    selected.add(entry);
                }
                // Clearing pendingResult after answering lets the next chooseImages call proceed;
                // a result with no pending call is dropped.
                if (ImagePickerPlugin.this.pendingResult != null) {
                    ImagePickerPlugin.this.pendingResult.success(selected);
                    ImagePickerPlugin.this.pendingResult = null;
                }
            } else if (ImagePickerPlugin.this.pendingResult != null) {
                ImagePickerPlugin.this.pendingResult.success(null);
                ImagePickerPlugin.this.pendingResult = null;
            }
            return false;
        }
    };
    private ActivityPluginBinding activityBinding;
    /**
     * The channel call waiting for the picker to return; while it is non-null, further
     * chooseImages calls are rejected with an error.
     */
    private MethodChannel.Result pendingResult;

    /**
     * Any Number is truncated through intValue, so 3.7 gives 3. Null or non-numeric values, such
     * as a String, give defaultValue.
     */
    private static int intOrDefault(int defaultValue, Object value) {
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    @Override // ActivityAware
    public final void onAttachedToActivity(@Nullable ActivityPluginBinding binding) {
        // The binding is kept so onMethodCall can launch the picker from this activity.
        this.activityBinding = binding;
        binding.addActivityResultListener(this.activityResultListener);
    }

    @Override // engine.plugin.FlutterPlugin
    public final void onAttachedToEngine(@NonNull FlutterPlugin.PluginBinding pluginBinding) {
        this.context = pluginBinding.getContext();
        this.channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "com.youdao.homework_student/image_picker");
        this.channel.setMethodCallHandler(this);
        // MediaManager receives the application context here, before any chooseImages call can
        // arrive on the channel.
        MediaManager.getInstance().setContext(this.context);
    }

    @Override // ActivityAware
    public final void onDetachedFromActivity() {
        // The listener is removed so a detached activity's results are no longer delivered here;
        // activityBinding must have been set by an earlier attach.
        this.activityBinding.removeActivityResultListener(this.activityResultListener);
        this.activityBinding = null;
    }

    @Override // ActivityAware
    public final void onDetachedFromActivityForConfigChanges() {
        // A configuration change detaches in the same way; onReattachedToActivityForConfigChanges
        // registers the listener again.
        this.activityBinding.removeActivityResultListener(this.activityResultListener);
        this.activityBinding = null;
    }

    @Override // engine.plugin.FlutterPlugin
    public final void onDetachedFromEngine(@NonNull FlutterPlugin.PluginBinding pluginBinding) {
        // Clearing the handler stops channel calls from reaching this plugin once it is detached
        // from the engine.
        this.channel.setMethodCallHandler(null);
        this.context = null;
        MediaManager.getInstance().release();
    }

    @Override // MethodChannel.MethodCallHandler
    public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // "chooseImages" is the only supported method; any other name is answered with
        // notImplemented.
        if (!call.method.equals("chooseImages")) {
            result.notImplemented();
        } else if (this.pendingResult != null) {
            // Rejects a second call while the picker launched by an earlier call has not yet
            // returned.
            result.error("pendingResult not null", "already call chooseXXX method", null);
        } else {
            // Without an attached activity, nothing is seeded or launched and the call fails with
            // "no activity".
            if (this.activityBinding != null) {
                List list = (List) call.argument("selectedImages");
                // A null or empty "selectedImages" skips seeding, and the picker starts with no
                // preselection.
                if (list != null && !list.isEmpty()) {
                    MediaManager mediaManager = MediaManager.getInstance();
                    for (Map map : (List<Map<String, Object>>) list) {
                        Log.e("ImagePickerPlugin", "chooseImages: " + map.get("path"));
                        // Only an actual Boolean true marks a video; a missing key or any other
                        // value produces an ImageInfo.
                        boolean isVideo = Boolean.TRUE.equals(map.get("isVideo"));
                        MediaFile media = isVideo ? new VideoInfo() : new ImageInfo();
                        if (isVideo) {
                            // Duration is set only when it is numeric; otherwise the VideoInfo
                            // keeps its own default.
                            Object duration = map.get("duration");
                            if (duration instanceof Number) {
                                ((VideoInfo) media).setDuration(((Number) duration).longValue());
                            }
                        }
                        String path = (String) map.get("path");
                        media.setPath(path);
                        // A missing folderId becomes -1, while the width and height fields below
                        // default to 0.
                        media.setFolderId(intOrDefault(-1, map.get("folderId")));
                        media.setFolderName((String) map.get("folderName"));
                        media.setMime((String) map.get("mime"));
                        // A missing or non-numeric dateToken becomes 0.
                        media.setDateToken(map.get("dateToken") instanceof Number ? ((Number) map.get("dateToken")).longValue() : 0L);
                        String uriText = (String) map.get("uri");
                        // Without an explicit uri, a content:// path serves as the uri
                        String uri = (uriText == null || uriText.isEmpty()) && path != null && path.startsWith("content://") ? path : uriText;
                        // Both null and an empty string leave the uri unset instead of parsing an
                        // empty value.
                        media.setUri(uri != null && !uri.isEmpty() ? Uri.parse(uri) : null);
                        media.setOriginalWidth(intOrDefault(0, map.get("originalWidth")));
                        media.setOriginalHeight(intOrDefault(0, map.get("originalHeight")));
                        media.setCompressedPath((String) map.get("compressedPath"));
                        media.setCompressedWidth(intOrDefault(0, map.get("compressedWidth")));
                        media.setCompressedHeight(intOrDefault(0, map.get("compressedHeight")));
                        // Media type is 2 for videos and 1 for images.
                        media.setMediaType(isVideo ? 2 : 1);
                        if (media instanceof ImageInfo) {
                            ImageInfo imageInfo = (ImageInfo) media;
                            // For images, width and height copy the original dimensions read
                            // above.
                            imageInfo.setWidth(media.getOriginalWidth());
                            imageInfo.setHeight(media.getOriginalHeight());
                        }
                        mediaManager.addItem(media, 0);
                    }
                }
                Intent intent = new Intent(this.activityBinding.getActivity(), ImagePickActivity.class);
                intent.putExtra("image_only", true);
                // "max" is added only when supplied, while the other extras are written even when
                // their argument is absent.
                if (call.argument("max") != null) {
                    intent.putExtra("max", (Integer) call.argument("max"));
                }
                intent.putExtra("max_width", (Double) call.argument("maxWidth"));
                intent.putExtra("max_height", (Double) call.argument("maxHeight"));
                intent.putExtra("quality", (Integer) call.argument("quality"));
                intent.putExtra("confirmText", (String) call.argument("confirmText"));
                // pendingResult must be set before the activity starts so the result listener has
                // a call to answer.
                this.pendingResult = result;
                // Request code 1111 is the value the result listener checks for.
                this.activityBinding.getActivity().startActivityForResult(intent, 1111);
                return;
            }
            result.error("no activity", "no activity", null);
        }
    }

    @Override // ActivityAware
    public final void onReattachedToActivityForConfigChanges(@Nullable ActivityPluginBinding binding) {
        // Registers the result listener again after a configuration change removed it.
        this.activityBinding = binding;
        binding.addActivityResultListener(this.activityResultListener);
    }
}
