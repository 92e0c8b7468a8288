/*
 * One static RequestOptions shared by every load that applies it; RESOURCE means the source data
 * is never written to the disk cache.
 */
package options;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/** Glide options for picker thumbnails: cached as decoded, without a fade. */
public final class ImageOptions {
    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate();

    private ImageOptions() {
    }
}
