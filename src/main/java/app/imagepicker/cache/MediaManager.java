/*
 * Keeps one shared media manager that holds the latest scanned image, video and combined lists, a
 * version-counted list of selected items, and a disk cache of media copied from content URIs into
 * cacheDir/image_picker_media. Scan tasks run on a thread pool, and each load, change
 * notification, invalidate or release bumps a generation counter, so results from a scan that
 * started earlier are dropped. The async publish methods first reconcile the selected items
 * against the fresh results, then post delivery to the main thread. cacheMedia and cleanup share
 * pending-path marks and per-path locks, so a file being written or still referenced is not
 * deleted. setContext must run before loads or caching do anything, and release ends all work.
 */
package app.imagepicker.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.flutter.channel.EnumNames;
import app.image.ImageCompressor;
import app.image.ImageLog;
import app.imagepicker.callback.MediaCallback;
import app.imagepicker.model.MediaGroup;
import app.imagepicker.observer.MediaStoreObserver;
import app.imagepicker.scan.ImageScanTask;
import app.imagepicker.scan.MediaScanTask;
import app.imagepicker.scan.VideoScanTask;

import com.youdao.homework_student.imagepicker.media.ImageInfo;
import com.youdao.homework_student.imagepicker.media.MediaFile;
import com.youdao.homework_student.imagepicker.media.VideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Receives onMediaChanged calls from the two MediaStoreObserver instances that registerObservers
 * creates.
 */
public final class MediaManager implements MediaStoreObserver.Listener
{
    /**
     * Pairs a copy of the selected items with the version it was taken at, so the version can
     * later be handed to replaceItems for an update that fails if the list changed in between.
     */
    public static final class Snapshot
    {
        private final ArrayList<MediaFile> items;

        private final long version;

        Snapshot(ArrayList<MediaFile> items, long version) {
            this.items = items;
            this.version = version;
        }

        /**
         * Hands out a further copy, so a caller cannot change the list held by the snapshot.
         */
        public ArrayList<MediaFile> getItems() {
            return new ArrayList<>(items);
        }

        public long getVersion() {
            return version;
        }
    }

    /**
     * 100 MiB (104,857,600 bytes); once the cache directory total is above this, cleanup deletes
     * unprotected files until the total is at or below it.
     */
    private static final long CACHED_MEDIA_DIR_LIMIT = 100L * 1024 * 1024;

    /**
     * Seven days in milliseconds (604,800,000); unprotected files older than this are deleted in
     * cleanup's first pass whatever the directory size.
     */
    private static final long CACHED_MEDIA_MIN_AGE = 7L * 24 * 60 * 60 * 1000;

    /**
     * Volatile for the double-checked locking in getInstance; release sets it back to null, so the
     * next getInstance builds a fresh manager.
     */
    private static volatile MediaManager instance;
    /**
     * Shared fallback monitor that getLockFor returns for any path outside the cache directory.
     */
    private static final Object LOCK = new Object();

    /**
     * Both flags start true so the first load scans; only the publish methods clear them, and
     * onMediaChanged and invalidate set them again.
     */
    private volatile boolean imagesDirty = true;
    private volatile boolean videosDirty = true;

    /**
     * Results of the latest accepted scans, replaced whole by the publish methods and read by the
     * deliver methods and the load shortcuts.
     */
    private List<ImageInfo> images;
    private List<VideoInfo> videos;
    private List<MediaFile> allMedia;
    private List<MediaGroup<ImageInfo>> imageSections;
    private List<MediaGroup<VideoInfo>> videoSections;
    private List<MediaGroup<MediaFile>> mediaSections;

    /**
     * Selected media; every read and write happens while holding this list's own monitor, and each
     * change bumps version.
     */
    private final ArrayList<MediaFile> items = new ArrayList<>();
    /**
     * Runs scan tasks and cache cleanup; after release shuts it down, execute and scheduleCleanup
     * become no-ops.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * A load, change notification, invalidate or release increments these; a scan keeps the value
     * it started with, and its results are accepted only while the counter still equals it.
     */
    private final AtomicLong imagesGeneration = new AtomicLong();
    private final AtomicLong videosGeneration = new AtomicLong();
    private final AtomicLong mediaGeneration = new AtomicLong();
    /**
     * Increments on every change to items, letting retainAccessible and replaceItems detect
     * changes made while they worked from a copy.
     */
    private final AtomicLong version = new AtomicLong();
    /**
     * Keeps at most one cleanup queued or running: scheduleCleanup sets it with compare-and-set
     * and finishCleanup clears it.
     */
    private final AtomicBoolean cacheScheduled = new AtomicBoolean();
    /**
     * Absolute paths of cache files cacheMedia is writing, final and temporary; cleanup leaves
     * these alone.
     */
    private final Set<String> pendingPaths =
            Collections.synchronizedSet(new java.util.HashSet<>());
    /**
     * One monitor per absolute cache file path, shared by cacheMedia, deleteIfUnreferenced and
     * getLockFor, so writing, deleting and outside use of a file take turns.
     */
    private final java.util.concurrent.ConcurrentHashMap<String, Object> pathLocks =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Set once by release and checked at the start of most operations and inside loops, so
     * background work stops early.
     */
    private volatile boolean released;
    /**
     * Application context from setContext; while it is null, loading, caching and cleanup return
     * without acting.
     */
    private Context context;
    private MediaStoreObserver imageObserver;
    private MediaStoreObserver videoObserver;
    private boolean observersRegistered = false;
    /**
     * Posts callbacks to the main looper thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList selection;
    /**
     * Created in setContext against the app cache directory and returned by getCache.
     */
    private ImageCompressor diskCache;

    private MediaManager() {
    }

    /**
     * Turns a URI into 64 lowercase hex digits of SHA-256 over its string form, so a given URI
     * maps to one cache name "media_<hash><ext>" that extractMediaHash can read back; a null URI
     * is hashed as an empty string.
     */
    private static String uriHash(Uri uri) {
        String s = uri == null ? "" : uri.toString();
        try {
            java.security.MessageDigest md =
                    java.security.MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            // Masks each byte to 0..255 before printing two hex digits, so byte -1 becomes 0xff
            // and prints "ff" rather than a negative number.
            for (byte b : hash)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            // If the digest cannot be used, falls back to String.hashCode in hex, at most 8
            // digits, which extractMediaHash's 64-digit test never matches.
            return Integer.toHexString(s.hashCode());
        }
    }

    /**
     * The separator suffix makes a sibling such as ".../cache2/x" fail to match ".../cache", while
     * the directory itself still counts.
     */
    private boolean isInCacheDir(String path) {
        if (!isLocalPath(path) || context == null) return false;
        String cacheDir = context.getCacheDir().getAbsolutePath();
        String absPath = new File(path).getAbsolutePath();
        return absPath.equals(cacheDir)
                || absPath.startsWith(cacheDir + File.separator);
    }

    /**
     * A null generation means the caller only cares whether the manager has been released.
     */
    private boolean isCurrent(AtomicLong generation, long token) {
        return !released && (generation == null || generation.get() == token);
    }

    private static boolean isLocalPath(String path) {
        return path != null && !path.isEmpty() && !path.contains("://");
    }

    /**
     * Demands at least one byte, so an empty file, a missing file, a URI or any open error all
     * count as unreadable.
     */
    private static boolean isReadable(String path) {
        if (path == null || path.length() == 0 || path.contains("://")) return false;
        try (InputStream input = new FileInputStream(path)) {
            return input.read() != -1;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reconciles the selected items with fresh scan results: copies items and version under the
     * lock, does the slow matching and file reads without it, then writes back only if nothing
     * changed meanwhile; a false return makes the caller skip publishing.
     */
    private boolean retainAccessible(
            List<? extends MediaFile> sourceItems, AtomicLong generation, long token) {
        if (!isCurrent(generation, token)) return false;
        long observed;
        ArrayList<MediaFile> current;
        synchronized (items) {
            observed = version.get();
            current = new ArrayList<>(items);
        }
        ArrayList<MediaFile> retained = new ArrayList<>(current.size());
        boolean replacePersistedState = false;
        // Matches each selected item first with MediaFile.isSameMedia, then, for items whose file
        // is a cache copy named "media_<hash>…", by comparing that hash with uriHash of each
        // candidate's URI, linking a cached copy back to its source entry.
        for (MediaFile item : current) {
            if (!isCurrent(generation, token)) return false;
            MediaFile replacement = null;
            if (sourceItems != null && item != null) {
                for (MediaFile candidate : sourceItems) {
                    if (candidate != null && MediaFile.isSameMedia(candidate, item)) {
                        replacement = candidate;
                        break;
                    }
                }
                if (replacement == null) {
                    String itemHash = extractMediaHash(item.getPath());
                    if (itemHash == null) {
                        itemHash = extractMediaHash(item.getCompressedPath());
                    }
                    if (itemHash != null) {
                        for (MediaFile candidate : sourceItems) {
                            if (candidate != null
                                    && candidate.getUri() != null
                                    && itemHash.equals(uriHash(candidate.getUri()))) {
                                replacement = candidate;
                                break;
                            }
                        }
                    }
                }
            }
            // When the match is a new object, readable local paths, compressed sizes and positive
            // original sizes are copied onto it, so work already done for the old item carries
            // over.
            if (replacement != null) {
                if (item != null && replacement != item) {
                    String originalPath = item.getPath();
                    if (isReadable(originalPath)) {
                        replacement.setPath(originalPath);
                    }
                    String compressedPath = item.getCompressedPath();
                    if (isReadable(compressedPath)) {
                        replacement.setCompressedPath(compressedPath);
                        replacement.setCompressedWidth(item.getCompressedWidth());
                        replacement.setCompressedHeight(item.getCompressedHeight());
                    }
                    if (item.getOriginalWidth() > 0) {
                        replacement.setOriginalWidth(item.getOriginalWidth());
                    }
                    if (item.getOriginalHeight() > 0) {
                        replacement.setOriginalHeight(item.getOriginalHeight());
                    }
                }
                retained.add(replacement);
                // Swapping in a new object means the list must be rewritten even when its size is
                // unchanged.
                replacePersistedState |= replacement != item;
            } else if (item != null && (isReadable(item.getCompressedPath())
                    || isReadable(item.getPath()))) {
                retained.add(item);
            }
        }
        // Nothing swapped and nothing dropped: no write and no version bump.
        if (!replacePersistedState && retained.size() == current.size()) return true;
        synchronized (items) {
            // Version check: if it was 5 when copied and an addItem made it 6, this result is
            // stale and is thrown away rather than overwriting the user's change.
            if (!isCurrent(generation, token) || version.get() != observed) {
                Log.d("MediaManager",
                        "Selected media changed while retaining accessible items");
                return false;
            }
            items.clear();
            items.addAll(retained);
            version.incrementAndGet();
        }
        return true;
    }

    private void scheduleCleanup() {
        if (released || context == null || executor.isShutdown()) return;
        // The compare-and-set lets only one caller queue a cleanup; a rejected submit resets the
        // flag so a later call can try again.
        if (!cacheScheduled.compareAndSet(false, true)) return;
        try {
            executor.execute(() -> finishCleanup(this));
        } catch (RejectedExecutionException rejected) {
            cacheScheduled.set(false);
        }
    }

    private void execute(Runnable task) {
        if (released || context == null || executor.isShutdown()) return;
        try {
            executor.execute(task);
        } catch (RejectedExecutionException rejected) {
            Log.w("MediaManager", "Media load rejected after manager release", rejected);
        }
    }

    /**
     * Runs at delivery time and hands over cached lists only if no newer scan or change notice
     * arrived since it was posted; deliverVideos does the same for videos.
     */
    public static void deliverImages(MediaManager manager, long generation, MediaCallback callback) {
        if (generation == manager.imagesGeneration.get() && !manager.imagesDirty) {
            callback.onMediaLoaded(manager.imageSections, manager.images);
        }
    }

    public static void deliverVideos(MediaManager manager, long generation, MediaCallback callback) {
        if (generation == manager.videosGeneration.get() && !manager.videosDirty) {
            callback.onMediaLoaded(manager.videoSections, manager.videos);
        }
    }

    /**
     * The combined lists depend on both kinds, so both dirty flags must be clear.
     */
    public static void deliverMedia(MediaManager manager, long generation, MediaCallback callback) {
        if (generation == manager.mediaGeneration.get() &&
                !manager.imagesDirty && !manager.videosDirty) {
            callback.onMediaLoaded(manager.mediaSections, manager.allMedia);
        }
    }

    /**
     * Stores combined results and calls back on the calling thread without reconciling the
     * selection; it clears both dirty flags because a combined scan covers images and videos.
     */
    public static void publishMedia(
            long generation, MediaManager manager, MediaCallback callback,
            List results, List sections) {
        if (generation == manager.mediaGeneration.get()) {
            manager.allMedia = results;
            manager.mediaSections = sections;
            manager.imagesDirty = false;
            manager.videosDirty = false;
            if (callback != null) callback.onMediaLoaded(sections, results);
        }
    }

    /**
     * Reconciles the selection on the calling thread, then posts a DualModeRunnable with mode 0,
     * where publishImagesAsync passes 1.
     */
    public static void publishMediaAsync(
            long generation, MediaManager manager, MediaCallback callback,
            List sections, List results) {
        if (generation == manager.mediaGeneration.get() &&
                manager.retainAccessible(results, manager.mediaGeneration, generation)) {
            manager.mainHandler.post(new DualModeRunnable(manager, generation, results, sections, callback, 0));
        }
    }

    public static void publishImages(
            long generation, MediaManager manager, MediaCallback callback,
            List results, List sections) {
        if (generation == manager.imagesGeneration.get()) {
            manager.images = results;
            manager.imageSections = sections;
            manager.imagesDirty = false;
            if (callback != null) callback.onMediaLoaded(sections, results);
        }
    }

    public static void finishCleanup(MediaManager manager) {
        // Clearing the flag in finally keeps an exception in cleanup from blocking every later
        // scheduleCleanup.
        AtomicBoolean scheduled = manager.cacheScheduled;
        try {
            manager.cleanupCache();
        } finally {
            scheduled.set(false);
        }
    }

    /**
     * The generation is checked twice, before reconciling and again in the posted runnable,
     * because a change notice can arrive between posting and running.
     */
    public static void publishVideosAsync(
            long generation, MediaManager manager, MediaCallback callback,
            List sections, List results) {
        if (generation == manager.videosGeneration.get() &&
                manager.retainAccessible(results, manager.videosGeneration, generation)) {
            manager.mainHandler.post(() -> {
                if (generation == manager.videosGeneration.get()) {
                    manager.videos = results;
                    manager.videoSections = sections;
                    manager.videosDirty = false;
                    if (callback != null) callback.onMediaLoaded(sections, results);
                }
            });
        }
    }

    public static void publishImagesAsync(
            long generation, MediaManager manager, MediaCallback callback,
            List sections, List results) {
        if (generation == manager.imagesGeneration.get() &&
                manager.retainAccessible(results, manager.imagesGeneration, generation)) {
            manager.mainHandler.post(new DualModeRunnable(manager, generation, results, sections, callback, 1));
        }
    }

    /**
     * Protects pending paths and every file the selected items use, deletes unprotected files
     * older than seven days, then, if the total is still above 100 MiB, deletes the rest in
     * ascending order of FileModifiedTimeFunction's key; with 130 MiB in total and files of 20 and
     * 15 MiB first, it stops at 95 MiB.
     */
    private void cleanupCache() {
        if (released || context == null) return;
        File dir = new File(context.getCacheDir(), "image_picker_media");
        // Only plain files are listed; a missing directory yields null and ends the pass.
        File[] files = dir.listFiles(File::isFile);
        if (files == null || files.length == 0) return;

        java.util.Set<String> protectedPaths;
        // A synchronized set must be iterated while holding its monitor, which the copy
        // constructor does.
        synchronized (pendingPaths) {
            protectedPaths = new java.util.HashSet<>(pendingPaths);
        }
        synchronized (items) {
            for (MediaFile item : items) {
                if (item == null) continue;
                if (item.getPath() != null)
                    protectedPaths.add(new File(item.getPath()).getAbsolutePath());
                if (item.getCompressedPath() != null)
                    protectedPaths.add(new File(item.getCompressedPath()).getAbsolutePath());
            }
        }
        long now = System.currentTimeMillis();
        long total = 0;
        ArrayList<File> removable = new ArrayList<>();
        for (File file : files) {
            if (released) return;
            if (protectedPaths.contains(file.getAbsolutePath())) {
                total += file.length();
                continue;
            }
            // Files that deleteIfUnreferenced declines to delete fall through and are counted
            // toward the total.
            if (now - file.lastModified() > CACHED_MEDIA_MIN_AGE &&
                    deleteIfUnreferenced(file))
                continue;
            total += file.length();
            removable.add(file);
        }
        // Protected files count toward the total but cannot be removed, so the second pass can end
        // still above the limit.
        if (total <= CACHED_MEDIA_DIR_LIMIT) return;

        Collections.sort(removable, java.util.Comparator.comparingLong(new FileModifiedTimeFunction()));
        for (File file : removable) {
            if (released || total <= CACHED_MEDIA_DIR_LIMIT) break;
            // The length is read before deleting, since a deleted file reports 0.
            long length = file.length();
            if (deleteIfUnreferenced(file)) total -= length;
        }
    }

    /**
     * Identity is by MediaFile.isSameMedia, not equals.
     */
    private static boolean containsMedia(ArrayList<MediaFile> list, MediaFile item) {
        if (list == null || item == null) return false;
        for (MediaFile existing : list) {
            if (existing != null && MediaFile.isSameMedia(existing, item)) return true;
        }
        return false;
    }

    /**
     * Rechecks under the path lock and then the items lock, because the protected set was a copy
     * and a cacheMedia call or new selection may have claimed the file since.
     */
    private boolean deleteIfUnreferenced(File file) {
        if (released) return false;
        String path = file.getAbsolutePath();
        Object lock = pathLocks.computeIfAbsent(path, ignored -> new Object());
        synchronized (lock) {
            if (released || pendingPaths.contains(path)) return false;
            synchronized (items) {
                if (released || pendingPaths.contains(path)) return false;
                boolean referenced = false;
                for (MediaFile item : items) {
                    if (item == null) continue;
                    String itemPath = item.getPath();
                    if (itemPath != null &&
                            path.equals(new File(itemPath).getAbsolutePath())) {
                        referenced = true;
                        break;
                    }
                    String cachedPath = item.getCompressedPath();
                    if (cachedPath != null &&
                            path.equals(new File(cachedPath).getAbsolutePath())) {
                        referenced = true;
                        break;
                    }
                }
                return !referenced && file.delete();
            }
        }
    }

    /**
     * Tries the item's MIME type, then the display name's text after the last dot, then the row's
     * MIME type, then mp4 for a video or jpg otherwise; "photo.JPEG" gives ".JPEG", while a video
     * named "clip.ts" gives "ts", which is too short and becomes ".mp4".
     */
    private String resolveExtension(MediaFile item, Uri uri) {
        String extension = null;
        String mimeType = item.getMime();
        if (mimeType != null && mimeType.length() > 0) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        if (extension == null || extension.length() == 0) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        uri, new String[]{"_display_name", "mime_type"},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    if (nameIndex >= 0) {
                        String name = cursor.getString(nameIndex);
                        if (name != null) {
                            int dot = name.lastIndexOf('.');
                            // A trailing dot as in "name." gives no extension instead of an empty
                            // one.
                            if (dot >= 0 && dot != name.length() - 1) {
                                extension = name.substring(dot + 1);
                            }
                        }
                    }
                    if (extension == null || extension.length() == 0) {
                        int mimeIndex = cursor.getColumnIndex("mime_type");
                        if (mimeIndex >= 0) {
                            String type = cursor.getString(mimeIndex);
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                        }
                    }
                }
            } catch (Exception ignored) {
                Log.d("MediaManager", "Unable to read media display name", ignored);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if (extension == null || extension.length() == 0) {
            extension = item instanceof VideoInfo ? "mp4" : "jpg";
        }
        // Non-alphanumerics are stripped so the extension cannot change the file name's shape, and
        // anything under three characters falls back to the default.
        extension = extension.replaceAll("[^a-zA-Z0-9]", "");
        if (extension.length() < 3)
            extension = item instanceof VideoInfo ? "mp4" : "jpg";
        return ".".concat(extension);
    }

    /**
     * Reads back the hash cacheMedia puts in names: skips the six-character "media_" prefix, stops
     * at the next dot, and needs exactly 64 hex digits, so "media_tmp_…" temporary files yield
     * null.
     */
    private static String extractMediaHash(String path) {
        if (path == null || path.isEmpty()) return null;
        String name = new File(path).getName();
        if (!name.startsWith("media_")) return null;
        int dot = name.indexOf('.',6);
        String hash = dot > 6 ? name.substring(6,dot) : name.substring(6);
        return hash.matches("[0-9a-fA-F]{64}") ? hash : null;
    }

    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    public ArrayList<MediaFile> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public Snapshot getSnapshot() {
        synchronized (items) {
            return new Snapshot(new ArrayList<>(items), version.get());
        }
    }

    public ArrayList getSelection() {
        return selection == null ? null : new ArrayList<>(selection);
    }

    /**
     * When cached lists are clean, posts a ResultLaunchRunnable with the current generation;
     * otherwise the increment voids any scan in flight and a VideoScanTask runs tied to the new
     * value.
     */
    public void loadVideos(MediaCallback callback) {
        if (released || context == null) return;
        if (!videosDirty && videos != null && videoSections != null) {
            long generation = videosGeneration.get();
            if (callback != null) mainHandler.post(new ResultLaunchRunnable(this, generation, callback));
            return;
        }
        long generation = videosGeneration.incrementAndGet();
        VideoScanTask task = new VideoScanTask(context, new ResultCallbackListener(this, generation, callback));
        execute(task);
    }

    /**
     * Keeps the application context rather than the one passed in, builds the disk cache and
     * starts a cleanup; passing null turns loading and caching off but leaves diskCache as it was.
     */
    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        if (this.context != null) {
            this.diskCache = new ImageCompressor(this.context.getCacheDir(), new ImageLog());
            scheduleCleanup();
        }
    }

    /**
     * Watches the external image and video URIs with descendants; the type codes 1 and 2 are the
     * cases onMediaChanged handles.
     */
    public void registerObservers() {
        if (observersRegistered || context == null) return;
        observersRegistered = true;
        imageObserver = new MediaStoreObserver(1);
        videoObserver = new MediaStoreObserver(2);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,true,imageObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,true,videoObserver);
        imageObserver.setListener(this);
        videoObserver.setListener(this);
    }

    /**
     * Forces the next load of every kind to rescan and makes results from scans in flight fail
     * their generation check.
     */
    public void invalidate() {
        imagesDirty = true;
        videosDirty = true;
        imagesGeneration.incrementAndGet();
        videosGeneration.incrementAndGet();
        mediaGeneration.incrementAndGet();
    }

    /**
     * Either kind bumps the combined generation as well, since the combined list holds both; any
     * other type code is only logged.
     */
    public void onMediaChanged(int type) {
        if (released) return;
        Log.d("MediaManager","onChange: ".concat(EnumNames.mediaTypeName(type)));
        switch (type) {
            case 1:
                imagesDirty = true;
                imagesGeneration.incrementAndGet();
                mediaGeneration.incrementAndGet();
                break;
            case 2:
                videosDirty = true;
                videosGeneration.incrementAndGet();
                mediaGeneration.incrementAndGet();
                break;
        }
    }

    /**
     * Generations are bumped first so scans in flight drop their results, and shutdown rejects new
     * tasks; lists, selection and observers are then cleared, and the shared instance is reset.
     */
    public void release() {
        released = true;
        imagesGeneration.incrementAndGet();
        videosGeneration.incrementAndGet();
        mediaGeneration.incrementAndGet();
        executor.shutdown();
        if (images != null) images.clear();
        if (videos != null) videos.clear();
        if (allMedia != null) {
            allMedia.clear();
            allMedia = null;
        }
        if (mediaSections != null) {
            mediaSections.clear();
            mediaSections = null;
        }
        if (imageSections != null) {
            imageSections.clear();
            imageSections = null;
        }
        if (videoSections != null) videoSections.clear();
        if (items != null) {
            synchronized (items) {
                items.clear();
                version.incrementAndGet();
            }
        }
        selection = null;
        if (observersRegistered && context != null) {
            try {
                context.getContentResolver().unregisterContentObserver(imageObserver);
                context.getContentResolver().unregisterContentObserver(videoObserver);
            } catch (Exception e) {
                Log.w("MediaManager", "Unable to unregister media observers", e);
            }
            observersRegistered = false;
        }
        instance = null;
    }

    /**
     * Removes only the first match, and bumps the version only when something was removed.
     */
    public void removeItem(MediaFile item) {
        if (item == null || released) return;
        synchronized (items) {
            for (java.util.Iterator<MediaFile> iterator = items.iterator(); iterator.hasNext();) {
                if (MediaFile.isSameMedia(iterator.next(), item)) {
                    iterator.remove();
                    version.incrementAndGet();
                    return;
                }
            }
        }
    }

    /**
     * Succeeds only if the version still equals the one from a snapshot; with a snapshot at
     * version 3 and an addItem since (version 4), it returns false and leaves the list untouched.
     */
    public boolean replaceItems(List replacement, long expectedVersion) {
        synchronized (items) {
            if (released || version.get() != expectedVersion) return false;
            items.clear();
            items.addAll(replacement);
            version.incrementAndGet();
        }
        return true;
    }

    public void setSelection(List<MediaFile> value) {
        selection = value == null ? null : new ArrayList<>(value);
    }

    /**
     * Rejects a duplicate and, when maxCount is above 0, a full list; with maxCount 9 and nine
     * items selected it returns false, and maxCount 0 or less means no limit.
     */
    public boolean addItem(MediaFile item, int maxCount) {
        if (item == null || released) return false;
        synchronized (items) {
            if (containsMedia(items, item)) return false;
            if (maxCount > 0 && items.size() >= maxCount) return false;
            items.add(item);
            version.incrementAndGet();
            return true;
        }
    }

    /**
     * Bumps the version only if something was removed, so a snapshot of an empty list stays valid.
     */
    public void clear() {
        synchronized (items) {
            if (!items.isEmpty()) {
                items.clear();
                version.incrementAndGet();
            }
        }
    }

    public boolean contains(MediaFile item) {
        synchronized (items) {
            return containsMedia(items, item);
        }
    }

    /**
     * Makes sure the item has a readable local file: a readable compressed path wins, stale
     * compressed data is cleared, a readable original path is kept, otherwise the URI content is
     * copied into a cache file named from its hash. Locking on the item stops two calls for it
     * from racing.
     */
    public boolean cacheMedia(MediaFile item) {
        if (item == null) return false;
        synchronized (item) {
            String cachedPath = item.getCompressedPath();
            if (cachedPath != null && cachedPath.length() > 0) {
                if (isReadable(cachedPath)) {
                    if (!isReadable(item.getPath())) item.setPath(cachedPath);
                    return true;
                }
                item.setCompressedPath(null);
                item.setCompressedWidth(0);
                item.setCompressedHeight(0);
            }
            String originalPath = item.getPath();
            if (isReadable(originalPath)) return true;
            Uri uri = item.getUri();
            if (uri == null && originalPath != null && originalPath.startsWith("content://")) {
                uri = Uri.parse(originalPath);
                item.setUri(uri);
            }
            if (uri == null || context == null) return false;
            File cacheDir = new File(context.getCacheDir(), "image_picker_media");
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs() && !cacheDir.isDirectory()) {
                Log.w("MediaManager", "Unable to create media cache directory: " + cacheDir);
                return false;
            }
            String extension = resolveExtension(item, uri);
            String hash = uriHash(uri);
            File cacheFile = new File(cacheDir, "media_" + hash + extension);
            String cachePath = cacheFile.getAbsolutePath();
            File temporaryFile = null;
            // Marked pending before the lock is taken, so a cleanup pass running meanwhile leaves
            // the file alone; finally removes the mark.
            pendingPaths.add(cachePath);
            Object lock = pathLocks.computeIfAbsent(cachePath, path -> new Object());
            try {
                synchronized (lock) {
                    // Another item with the same URI may have written the file already; it is
                    // reused and touched so cleanup sees it as new.
                    if (isReadable(cachePath)) {
                        item.setPath(cachePath);
                        cacheFile.setLastModified(System.currentTimeMillis());
                        return true;
                    }
                    if (cacheFile.exists()) cacheFile.delete();
                    // The temporary file lives in the same directory, so the rename is a
                    // same-filesystem move and the final name never shows a half-written copy.
                    temporaryFile = File.createTempFile("media_tmp_", extension, cacheDir);
                    pendingPaths.add(temporaryFile.getAbsolutePath());
                    try (InputStream input = context.getContentResolver().openInputStream(uri);
                         OutputStream output = new FileOutputStream(temporaryFile)) {
                        if (input == null) throw new IOException("ContentResolver returned a null input stream");
                        byte[] buffer = new byte[16384];
                        long copied = 0;
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            if (read == 0) continue;
                            output.write(buffer, 0, read);
                            copied += read;
                        }
                        // An empty stream counts as failure, since the result would fail
                        // isReadable later anyway.
                        if (copied == 0) throw new IOException("Media URI returned an empty stream");
                    }
                    boolean renamed = temporaryFile.renameTo(cacheFile);
                    // If the rename fails but the final file is readable, it is used and the
                    // temporary copy deleted; otherwise the call fails.
                    if (!renamed && !isReadable(cacheFile.getAbsolutePath())) {
                        throw new IOException("Unable to publish cached media file: " + cacheFile);
                    }
                    if (!renamed) temporaryFile.delete();
                    item.setPath(cacheFile.getAbsolutePath());
                    scheduleCleanup();
                    return true;
                }
            } catch (Exception e) {
                Log.w("MediaManager", "Unable to cache media URI: " + uri, e);
                if (temporaryFile != null) temporaryFile.delete();
                return false;
            } finally {
                pendingPaths.remove(cachePath);
                if (temporaryFile != null) pendingPaths.remove(temporaryFile.getAbsolutePath());
            }
        }
    }

    public ImageCompressor getCache() {
        return diskCache;
    }

    /**
     * Same pattern as loadVideos, with PickerCallbackRunnable for the shortcut and ImageScanTask
     * with PickedMediaListener for a scan.
     */
    public void loadImages(MediaCallback callback) {
        if (released || context == null) return;
        if (!imagesDirty && images != null && imageSections != null) {
            long generation = imagesGeneration.get();
            if (callback != null) mainHandler.post(new PickerCallbackRunnable(this, generation, callback));
            return;
        }
        long generation = imagesGeneration.incrementAndGet();
        ImageScanTask task = new ImageScanTask(context, new PickedMediaListener(this, generation, callback));
        execute(task);
    }

    public void loadMedia(MediaCallback callback) {
        if (released || context == null) return;
        if (!imagesDirty && !videosDirty && mediaSections != null && allMedia != null) {
            long generation = mediaGeneration.get();
            // The posted lambda rechecks through deliverMedia, so a change arriving before it runs
            // suppresses the stale delivery.
            if (callback != null) mainHandler.post(() -> deliverMedia(this, generation, callback));
            return;
        }
        long generation = mediaGeneration.incrementAndGet();
        MediaScanTask task = new MediaScanTask(context, new CameraCallbackListener(this, generation, callback));
        execute(task);
    }

    /**
     * Returns the same monitor cacheMedia and deleteIfUnreferenced use for a cache file, so
     * holding it keeps that file from being rewritten or deleted meanwhile; every other path
     * shares LOCK.
     */
    public Object getLockFor(String path) {
        if (!isLocalPath(path) || !isInCacheDir(path)) return LOCK;
        String key = new File(path).getAbsolutePath();
        return pathLocks.computeIfAbsent(key, ignored -> new Object());
    }

    /**
     * Prefers a compressed path in the cache directory, then the original path if it is in the
     * cache directory or the item has no URI; a local path outside the cache on an item with a URI
     * gives null.
     */
    public String resolvePath(MediaFile item) {
        if (item == null) return null;
        String cachedPath = item.getCompressedPath();
        if (isLocalPath(cachedPath) && isInCacheDir(cachedPath)) return cachedPath;
        String originalPath = item.getPath();
        if (!isLocalPath(originalPath)) return null;
        if (isInCacheDir(originalPath) || item.getUri() == null) return originalPath;
        return null;
    }

    public int size() {
        synchronized (items) {
            return items.size();
        }
    }
}
