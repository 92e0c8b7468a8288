package app.imagepicker.cache;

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

/**
 * Connects the method channel to ImagePickActivity. Only one chooseImages call may be outstanding,
 * and it is answered from the activity result with request code 1111.
 */
public final class ImagePickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private MethodChannel channel;
    private Context context;
    /**
     * Only request code 1111 is handled here. The result is always reported as not consumed.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override // ActivityResultListener
        public final boolean onActivityResult(int i, int i2, Intent intent) {
            if (i != 1111) {
                return false;
            }
            // -1 is Activity.RESULT_OK. Any other result code, such as a cancel, answers the call
            // with null.
            if (i2 == -1) {
                // Each selected item becomes a map with the same keys chooseImages reads back,
                // plus isVideo and, for videos only, duration.
                ArrayList<MediaFile> items = MediaManager.getInstance().getItems();
                ArrayList arrayList = new ArrayList();
                for (MediaFile mediaFile : items) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("path", mediaFile.getPath());
                    hashMap.put("mime", mediaFile.getMime());
                    hashMap.put("folderId", Integer.valueOf(mediaFile.getFolderId()));
                    hashMap.put("folderName", mediaFile.getFolderName());
                    hashMap.put("dateToken", Long.valueOf(mediaFile.getDateToken()));
                    // The uri is sent as a string, or null when the item has none.
                    hashMap.put("uri", mediaFile.getUri() == null ? null : mediaFile.getUri().toString());
                    hashMap.put("compressedPath", mediaFile.getCompressedPath());
                    hashMap.put("originalWidth", Integer.valueOf(mediaFile.getOriginalWidth()));
                    hashMap.put("originalHeight", Integer.valueOf(mediaFile.getOriginalHeight()));
                    hashMap.put("compressedWidth", Integer.valueOf(mediaFile.getCompressedWidth()));
                    hashMap.put("compressedHeight", Integer.valueOf(mediaFile.getCompressedHeight()));
                    if (mediaFile instanceof VideoInfo) {
                        hashMap.put("isVideo", Boolean.TRUE);
                        hashMap.put("duration", Long.valueOf(((VideoInfo) mediaFile).getDuration()));
                    } else {
                        hashMap.put("isVideo", Boolean.FALSE);
                    }
                    arrayList.add(hashMap);
                }
                // pendingResult is cleared after replying so that the next chooseImages call is
                // accepted.
                if (ImagePickerPlugin.this.pendingResult != null) {
                    ImagePickerPlugin.this.pendingResult.success(arrayList);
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
    private MethodChannel.Result pendingResult;

    /**
     * Any Number is narrowed with intValue. Anything else, including null, yields the default.
     */
    private static int intOrDefault(int i, Object obj) {
        return obj instanceof Number ? ((Number) obj).intValue() : i;
    }

    @Override // ActivityAware
    public final void onAttachedToActivity(@Nullable ActivityPluginBinding binding) {
        this.activityBinding = binding;
        binding.addActivityResultListener(this.activityResultListener);
    }

    @Override // engine.plugin.FlutterPlugin
    public final void onAttachedToEngine(@NonNull FlutterPlugin.PluginBinding pluginBinding) {
        this.context = pluginBinding.getContext();
        MethodChannel methodChannel = new MethodChannel(pluginBinding.getBinaryMessenger(), "com.youdao.homework_student/image_picker");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
        // The MediaManager singleton keeps this context until release is called in
        // onDetachedFromEngine.
        MediaManager.getInstance().setContext(this.context);
    }

    @Override // ActivityAware
    public final void onDetachedFromActivity() {
        // pendingResult survives detaching, so a result that arrives after reattaching can still
        // answer it.
        this.activityBinding.removeActivityResultListener(this.activityResultListener);
        this.activityBinding = null;
    }

    @Override // ActivityAware
    public final void onDetachedFromActivityForConfigChanges() {
        // The listener is removed here and added again in onReattachedToActivityForConfigChanges.
        this.activityBinding.removeActivityResultListener(this.activityResultListener);
        this.activityBinding = null;
    }

    @Override // engine.plugin.FlutterPlugin
    public final void onDetachedFromEngine(@NonNull FlutterPlugin.PluginBinding pluginBinding) {
        this.channel.setMethodCallHandler(null);
        this.context = null;
        MediaManager.getInstance().release();
    }

    @Override // MethodChannel.MethodCallHandler
    public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String str = call.method;
        if (!str.equals("chooseImages")) {
            result.notImplemented();
        } else if (this.pendingResult != null) {
            result.error("pendingResult not null", "already call chooseXXX method", null);
        } else {
            if (this.activityBinding != null) {
                List list = (List) call.argument("selectedImages");
                // Previously selected items are put back into MediaManager before the picker
                // opens. An absent or empty list adds nothing.
                if (list != null && !list.isEmpty()) {
                    MediaManager mediaManager = MediaManager.getInstance();
                    for (Map map : (List<Map<String, Object>>) list) {
                        Log.e("ImagePickerPlugin", "chooseImages: " + map.get("path"));
                        // Only Boolean.TRUE marks a video; a missing value or any other value
                        // counts as an image.
                        boolean equals = Boolean.TRUE.equals(map.get("isVideo"));
                        MediaFile videoInfo = equals ? new VideoInfo() : new ImageInfo();
                        if (equals) {
                            Object duration = map.get("duration");
                            if (duration instanceof Number) {
                                ((VideoInfo) videoInfo).setDuration(((Number) duration).longValue());
                            }
                        }
                        String path = (String) map.get("path");
                        videoInfo.setPath(path);
                        videoInfo.setFolderId(intOrDefault(-1, map.get("folderId")));
                        videoInfo.setFolderName((String) map.get("folderName"));
                        videoInfo.setMime((String) map.get("mime"));
                        // A dateToken that is not a number becomes 0.
                        videoInfo.setDateToken(map.get("dateToken") instanceof Number ? ((Number) map.get("dateToken")).longValue() : 0L);
                        String str2 = (String) map.get("uri");
                        // Without an explicit uri, a content:// path serves as the uri
                        String uri = (str2 == null || str2.isEmpty()) && path != null && path.startsWith("content://") ? path : str2;
                        videoInfo.setUri(uri != null && !uri.isEmpty() ? Uri.parse(uri) : null);
                        videoInfo.setOriginalWidth(intOrDefault(0, map.get("originalWidth")));
                        videoInfo.setOriginalHeight(intOrDefault(0, map.get("originalHeight")));
                        videoInfo.setCompressedPath((String) map.get("compressedPath"));
                        videoInfo.setCompressedWidth(intOrDefault(0, map.get("compressedWidth")));
                        videoInfo.setCompressedHeight(intOrDefault(0, map.get("compressedHeight")));
                        // The media type is 2 for a video and 1 for an image.
                        videoInfo.setMediaType(equals ? 2 : 1);
                        if (videoInfo instanceof ImageInfo) {
                            ImageInfo imageInfo = (ImageInfo) videoInfo;
                            imageInfo.setLatitude(videoInfo.getOriginalWidth());
                            imageInfo.setLongitude(videoInfo.getOriginalHeight());
                        }
                        mediaManager.addItem(videoInfo, 0);
                    }
                }
                Intent intent = new Intent(this.activityBinding.getActivity(), ImagePickActivity.class);
                intent.putExtra("image_only", true);
                if (call.argument("max") != null) {
                    intent.putExtra("max", (Integer) call.argument("max"));
                }
                intent.putExtra("max_width", (Double) call.argument("maxWidth"));
                intent.putExtra("max_height", (Double) call.argument("maxHeight"));
                intent.putExtra("quality", (Integer) call.argument("quality"));
                intent.putExtra("confirmText", (String) call.argument("confirmText"));
                // The result is stored just before the launch, so the listener finds it when the
                // activity returns.
                this.pendingResult = result;
                this.activityBinding.getActivity().startActivityForResult(intent, 1111);
                return;
            }
            // Without an attached activity the call fails at once, and no pending result is kept.
            result.error("no activity", "no activity", null);
        }
    }

    @Override // ActivityAware
    public final void onReattachedToActivityForConfigChanges(@Nullable ActivityPluginBinding binding) {
        this.activityBinding = binding;
        binding.addActivityResultListener(this.activityResultListener);
    }
}
