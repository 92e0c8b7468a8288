// Stand-in for the Flutter engine (not served by any registry reachable here): it attaches the
// plugins, hands them the activity and its results, and creates platform views on request.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import engine.plugin.FlutterPlugin;
import engine.plugin.PluginRegistrant;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
    private ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistrant getPlugins() {
        return plugin -> {
            // Adds the same plugin class again if asked twice; Flutter's registry skips a plugin
            // whose class is already present.
            plugins.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.PluginBinding(context, dartExecutor, renderer,
                    (type, factory) -> viewFactories.putIfAbsent(type, factory) == null,
                    name -> "flutter_assets/" + name));
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        };
    }

    public void attachToActivity(Activity activity, Lifecycle lifecycle) {
        HiddenLifecycleReference lifecycleReference = new HiddenLifecycleReference(lifecycle);
        activityBinding = new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Object getLifecycle() {
                return lifecycleReference;
            }

            @Override
            public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                resultListeners.add(listener);
            }

            @Override
            public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                resultListeners.remove(listener);
            }
        };
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(resultListeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    /** What the Dart side's platform view widget asks for; null for an unknown view type. */
    public PlatformView createPlatformView(Context viewContext, String viewType, int viewId, Object args) {
        PlatformViewFactory factory = viewFactories.get(viewType);
        return factory == null ? null : factory.create(viewContext, viewId, args);
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            // Detach gets a new binding that registers nothing and returns asset names unchanged;
            // Flutter passes the same binding as on attach.
            plugin.onDetachedFromEngine(new FlutterPlugin.PluginBinding(context, dartExecutor, renderer,
                    (type, factory) -> false, name -> name));
        }
        activityBinding = null;
        plugins.clear();
    }
}
