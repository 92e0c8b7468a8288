// Stand-in for CameraX (not served; it is the device side): only what the app calls.
package androidx.camera.core;

import android.graphics.Rect;
import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    Image.Plane[] getPlanes();

    ImageInfo getImageInfo();

    int getWidth();

    int getHeight();

    int getFormat();

    Rect getCropRect();

    @Override
    void close();
}
