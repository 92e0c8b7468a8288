/*
 * Builds full-screen preview pages in a ViewPager for a list of media files. Images get a zoomable
 * SubsamplingScaleImageView, videos get a center-cropped ImageView filled by Glide, and any other
 * type gets an empty Space. Each page view is itself the key object, so isViewFromObject is an
 * identity test and destroyItem removes the same view it was handed.
 */
package imagepicker.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.imagepicker.cache.MediaManager;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.youdao.homework_student.R;
import com.youdao.homework_student.imagepicker.media.ImageInfo;
import com.youdao.homework_student.imagepicker.media.MediaFile;
import com.youdao.homework_student.imagepicker.media.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public final class PreviewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<MediaFile> files;

    public PreviewPagerAdapter(Context context, ArrayList<MediaFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Recycling frees the image view's decoded bitmap data before the page leaves the
        // container.
        if (object instanceof SubsamplingScaleImageView) {
            ((SubsamplingScaleImageView) object).recycle();
        }
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // Reads the list passed to the constructor directly, so the page count follows that list.
        return this.files.size();
    }

    @Override
    @NonNull
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        MediaFile media = this.files.get(position);
        if (media instanceof ImageInfo) {
            ImageInfo image = (ImageInfo) media;
            SubsamplingScaleImageView view = new SubsamplingScaleImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.preview_background));
            // Allows zooming up to ten times scale.
            view.setMaxScale(10.0f);
            // Rotates the image to match its EXIF orientation tag.
            view.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            String resolved = MediaManager.getInstance().resolvePath(image);
            ImageSource source = null;
            // The source falls back from the manager's resolved path to the URI, then to a
            // non-empty path; with none of these, the page shows only the background color.
            if (resolved != null) {
                source = ImageSource.uri(resolved);
            } else if (image.getUri() != null) {
                source = ImageSource.uri(image.getUri());
            } else {
                String path = image.getPath();
                if (path != null && !path.isEmpty()) {
                    source = ImageSource.uri(path);
                }
            }
            if (source != null) {
                // Known sizes are handed to the library so it need not read them from the file.
                // They are truncated to int and used only when both are positive, so 1080.0 by
                // 1920.0 becomes 1080×1920.
                if (image.getWidth() > 0.0 && image.getHeight() > 0.0) {
                    source.dimensions((int) image.getWidth(), (int) image.getHeight());
                }
                view.setImage(source);
            }
            container.addView(view);
            return view;
        } else if (media instanceof VideoInfo) {
            ImageView view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Object data = MediaManager.getInstance().resolvePath(media);
            if (data == null) {
                if (media.getUri() != null) data = media.getUri();
                else data = media.getPath();
            }
            // Videos are shown as a still image through Glide and are not played.
            Glide.with(context)
                    .load(data)
                    .centerCrop()
                    .into(view);
            container.addView(view);
            return view;
        } else {
            return new Space(context);
        }
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
