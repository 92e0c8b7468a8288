/*
 * Plugin contract for a Flutter engine: onAttachedToEngine receives a PluginBinding, and
 * onDetachedFromEngine receives it again when the plugin is removed. The binding is an immutable
 * holder, with its getters returning exactly what the constructor received. It carries the
 * application context, a message channel endpoint, texture and platform-view registries, and a
 * NameResolver for string names. The constructor takes concrete DartExecutor and FlutterRenderer
 * instances, but the binding exposes them only through the BinaryMessenger and TextureRegistry
 * types.
 */
package engine.plugin;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public interface FlutterPlugin {
    void onAttachedToEngine(@NonNull PluginBinding binding);

    void onDetachedFromEngine(@NonNull PluginBinding binding);

    /**
     * Maps a given name to another string; how the mapping works depends on the supplied
     * implementation.
     */
    interface NameResolver {
        String resolve(@NonNull String name);
    }

    final class PluginBinding {
        private final Context context;
        private final BinaryMessenger messenger;
        private final NameResolver nameResolver;
        private final PlatformViewRegistry platformViewRegistry;
        private final TextureRegistry textureRegistry;

        public PluginBinding(@NonNull Context context, @NonNull DartExecutor messenger, @NonNull FlutterRenderer textureRegistry, @NonNull PlatformViewRegistry platformViewRegistry, @NonNull NameResolver nameResolver) {
            this.context = context;
            this.messenger = messenger;
            this.textureRegistry = textureRegistry;
            this.platformViewRegistry = platformViewRegistry;
            this.nameResolver = nameResolver;
        }

        @NonNull
        public final Context getContext() {
            return this.context;
        }

        @NonNull
        public final BinaryMessenger getBinaryMessenger() {
            return this.messenger;
        }

        @NonNull
        public final NameResolver getNameResolver() {
            return this.nameResolver;
        }

        @NonNull
        public final PlatformViewRegistry getPlatformViewRegistry() {
            return this.platformViewRegistry;
        }

        @NonNull
        public final TextureRegistry getTextureRegistry() {
            return this.textureRegistry;
        }
    }
}
