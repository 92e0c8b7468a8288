// Stand-in for CameraX (not served; it is the device side): the visible part of the camera's view.
package androidx.camera.core;

import android.util.Rational;

public final class ViewPort {
    private final Rational aspectRatio;

    public ViewPort(Rational aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public Rational getAspectRatio() {
        return aspectRatio;
    }
}
