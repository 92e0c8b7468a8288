// Stand-in for the Flutter engine (not served by any registry reachable here): the activity that
// creates the engine, lets the app configure it, and forwards activity results to the plugins.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;

public class FlutterActivity extends ComponentActivity {
    private FlutterEngine flutterEngine;
    private FrameLayout flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FrameLayout(this);
        // A plain layout holds platform views here; Flutter's activity shows a FlutterView that
        // renders the Dart UI.
        setContentView(flutterView);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.attachToActivity(this, getLifecycle());
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty here, whereas Flutter's default registers the app's generated plugins.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Creates a platform view, as the Dart side's widget does, and shows it full screen. */
    public PlatformView showPlatformView(String viewType, int viewId, Object args) {
        PlatformView view = flutterEngine.createPlatformView(this, viewType, viewId, args);
        if (view != null) {
            flutterView.addView(view.getView(), new FrameLayout.LayoutParams(-1, -1));
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
