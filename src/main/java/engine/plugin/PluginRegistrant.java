/*
 * Receives FlutterPlugin instances to register, one plugin per call, each non-null.
 */
package engine.plugin;

import androidx.annotation.NonNull;

public interface PluginRegistrant {
    void registerPlugin(@NonNull FlutterPlugin plugin);
}
