/*
 * Glide decoder that accepts any Drawable source and wraps it in a SimpleDrawableResource. The
 * cast in handles throws ClassCastException for a non-Drawable source; otherwise it answers true.
 * decode ignores the requested size and options.
 */
package drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

public final class DrawableDecoder implements ResourceDecoder {
    @Override
    public final boolean handles(@NonNull Object source, @NonNull Options options) throws IOException {
        Drawable drawable = (Drawable) source;
        return true;
    }

    @Override
    @Nullable
    public final Resource decode(@NonNull Object source, int width, int height, @NonNull Options options) throws IOException {
        return SimpleDrawableResource.wrap((Drawable) source);
    }
}
