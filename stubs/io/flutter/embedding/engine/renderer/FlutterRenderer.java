// Stand-in for the Flutter engine (not served by any registry reachable here): the app calls none of its members.
package io.flutter.embedding.engine.renderer;

import io.flutter.view.TextureRegistry;

public class FlutterRenderer implements TextureRegistry {
}
