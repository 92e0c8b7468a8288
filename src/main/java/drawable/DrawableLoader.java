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
     * Switched off for the rest of the process once the AppCompat classes are missing; volatile so
     * every thread sees the change without locking.
     */
    private static volatile boolean useAppCompatResources = true;

    public static Drawable loadDrawableFromContext(Context context, Context context2, @DrawableRes int i) {
        return loadDrawableWithTheme(context, context2, i, null);
    }

    private static Drawable loadDrawableWithTheme(Context context, Context context2, @DrawableRes int i, @Nullable Resources.Theme theme) {
        try {
            if (useAppCompatResources) {
                return AppCompatResources.getDrawable(theme != null ? new ContextThemeWrapper(context2, theme)
                        : context2, i);
            }
        } catch (NoClassDefFoundError e) {
            // Falls through to the ResourcesCompat lookup below.
            useAppCompatResources = false;
        } catch (IllegalStateException e) {
            // For the app's own package the failure is rethrown. A drawable from another package
            // is loaded through ContextCompat instead.
            if (context.getPackageName().equals(context2.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(context2, i);
        } catch (Resources.NotFoundException e) {
        }
        // With no theme given, the target context's own theme is used.
        if (theme == null) {
            theme = context2.getTheme();
        }
        return ResourcesCompat.getDrawable(context2.getResources(), i, theme);
    }

    public static Drawable loadDrawableFromGlideContext(GlideContext glideContext, @DrawableRes int i, @Nullable Resources.Theme theme) {
        return loadDrawableWithTheme(glideContext, glideContext, i, theme);
    }
}
