// Stand-in for CameraX (not served; it is the device side): a camera that sees the picture in the
// file named by the system property camera.picture, read again for every frame, ten a second. Its
// sensor lies on its side, as a phone's back camera does, and it has a torch.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    public static final String PICTURE_PROPERTY = "camera.picture";
    private static final long FRAME_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UseCase> bound = new ArrayList<>();
    private final Runnable frame = this::deliverFrame;

    private ProcessCameraProvider() {
    }

    /** Completes at once: the stand-in camera needs no start-up. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ProcessCameraProvider provider = new ProcessCameraProvider();
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return provider;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    public boolean hasCamera(CameraSelector selector) {
        // Always true here; CameraX checks whether a camera matching the selector is present.
        return true;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        return bindToLifecycle(owner, selector, group.getUseCases().toArray(new UseCase[0]));
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        List<UseCase> added = Arrays.asList(useCases);
        for (UseCase useCase : added) {
            useCase.onBound(true);
        }
        bound.addAll(added);
        // Frames start at once and stop only on ON_DESTROY; CameraX opens the camera only while
        // the owner is started.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(added);
            }
        });
        handler.removeCallbacks(frame);
        handler.post(frame);
        MutableLiveData<Integer> torchState = new MutableLiveData<>(0);
        CameraInfo info = new CameraInfo() {
            @Override
            public LiveData<Integer> getTorchState() {
                return torchState;
            }

            @Override
            public boolean hasFlashUnit() {
                // Always true here; CameraX reports whether the bound camera has a flash unit.
                return true;
            }
        };
        CameraControl control = torch -> torchState.postValue(torch ? 1 : 0);
        return new Camera() {
            @Override
            public CameraInfo getCameraInfo() {
                return info;
            }

            @Override
            public CameraControl getCameraControl() {
                return control;
            }
        };
    }

    public void unbindAll() {
        unbind(new ArrayList<>(bound));
    }

    private void unbind(List<UseCase> useCases) {
        for (UseCase useCase : useCases) {
            useCase.onBound(false);
        }
        bound.removeAll(useCases);
        if (bound.isEmpty()) {
            handler.removeCallbacks(frame);
        }
    }

    private void deliverFrame() {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture != null) {
            Matrix sensor = new Matrix();
            sensor.postRotate(-UseCase.SENSOR_ROTATION);
            Bitmap frame = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), sensor, false);
            for (UseCase useCase : new ArrayList<>(bound)) {
                useCase.onFrame(frame);
            }
        }
        if (!bound.isEmpty()) {
            handler.postDelayed(frame, FRAME_INTERVAL_MS);
        }
    }
}
