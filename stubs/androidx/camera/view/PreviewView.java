// Stand-in for CameraX (not served; it is the device side): shows the camera's picture.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Rational;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;
import androidx.camera.core.ViewPort;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class PreviewView extends FrameLayout {
    private final ImageView picture;
    private final MutableLiveData<StreamState> streamState = new MutableLiveData<>(StreamState.IDLE);

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return frame -> post(() -> {
            picture.setImageBitmap(frame);
            if (streamState.getValue() != StreamState.STREAMING) {
                streamState.setValue(StreamState.STREAMING);
            }
        });
    }

    /** The part of the camera's view that shows; null until the view has a size. */
    public ViewPort getViewPort() {
        // Unlike CameraX, whose view port also carries the display's rotation and the view's scale
        // type, this one holds only the view's width-to-height ratio.
        return getWidth() == 0 || getHeight() == 0 ? null : new ViewPort(new Rational(getWidth(), getHeight()));
    }

    public LiveData<StreamState> getPreviewStreamState() {
        return streamState;
    }

    public enum StreamState {
        IDLE,
        STREAMING
    }
}
