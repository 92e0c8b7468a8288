/*
 * Loads drawables by resource id, trying AppCompatResources first and falling back to
 * ResourcesCompat. A NoClassDefFoundError turns the AppCompat path off for the whole process
 * through a shared volatile flag. An IllegalStateException is rethrown when both contexts share a
 * package; otherwise the drawable is loaded through ContextCompat. A missing resource in AppCompat
 * falls through to ResourcesCompat.
 */
package drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.GlideContext;

public final class DrawableLoader {
    /**
     * Set to false after the first NoClassDefFoundError, so later loads skip AppCompat without
     * failing again.
     */
    private static volatile boolean useAppCompatResources = true;

    public static Drawable loadDrawableFromContext(Context context, Context targetContext, @DrawableRes int id) {
        return loadDrawableWithTheme(context, targetContext, id, null);
    }

    private static Drawable loadDrawableWithTheme(Context context, Context targetContext, @DrawableRes int id, @Nullable Resources.Theme theme) {
        try {
            if (useAppCompatResources) {
                // A non-null theme is applied by wrapping the target context in a
                // ContextThemeWrapper.
                return AppCompatResources.getDrawable(theme != null ? new ContextThemeWrapper(targetContext, theme)
                        : targetContext, id);
            }
        } catch (NoClassDefFoundError e) {
            // Falls through to the ResourcesCompat load below, and also turns AppCompat off for
            // later calls.
            useAppCompatResources = false;
        } catch (IllegalStateException e) {
            // The error is rethrown only when the target context is in the caller's own package.
            if (context.getPackageName().equals(targetContext.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(targetContext, id);
        } catch (Resources.NotFoundException e) {
        }
        // When no theme is given, the target context's own theme is used.
        if (theme == null) {
            theme = targetContext.getTheme();
        }
        return ResourcesCompat.getDrawable(targetContext.getResources(), id, theme);
    }

    public static Drawable loadDrawableFromGlideContext(GlideContext glideContext, @DrawableRes int id, @Nullable Resources.Theme theme) {
        // The Glide context serves as both the caller and the target context, so an
        // IllegalStateException is always rethrown.
        return loadDrawableWithTheme(glideContext, glideContext, id, theme);
    }
}
