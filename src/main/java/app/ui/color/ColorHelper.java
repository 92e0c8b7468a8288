package app.ui.color;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import theme.ThemeColors;

/**
 * 颜色工具类
 */
public final class ColorHelper {

    /**
     * 为颜色设置透明度，新的透明度为原透明度乘以 alpha / 255
     *
     * @param color 颜色
     * @param alpha 0 - 255的int，与原透明度相乘的系数，0为完全透明，255为保持原透明度
     * @return 返回设置了透明度的颜色
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        // Scales the existing alpha instead of replacing it: 200 with alpha 128 gives 200 * 128 /
        // 255 = 100. The product stays at most 65025.
        int originalAlpha = Color.alpha(color);
        // 整数运算，结果向下取整
        return ColorUtils.setAlphaComponent(color, (originalAlpha * alpha) / 255);
    }

    /**
     * 获取主题颜色
     *
     * @param attr 属性
     * @param view 用于获取 Context 的 view
     */
    @ColorInt
    public static int getThemeColor(@AttrRes int attr, @NonNull View view) {
        // Passes the view's canonical class name, which Java returns as null for anonymous or
        // local view classes.
        return ThemeColors.resolveColor(view.getContext(), view.getClass().getCanonicalName(), attr);
    }

    /**
     * 颜色混合
     *
     * @param factor     比率，取值范围0~1，作用于 toColor 的透明度
     * @param fromColor  底色（背景色）
     * @param toColor    叠加色
     * @return           混合后的颜色，即 toColor 按比率叠加在 fromColor 上得到的颜色
     */
    @ColorInt
    public static int blendColors(@FloatRange(from = 0f, to = 1f) float factor,
                                  @ColorInt int fromColor,
                                  @ColorInt int toColor) {
        // Scales and rounds toColor's own alpha, e.g. 255 at factor 0.5 becomes 128, before
        // compositing it over fromColor.
        int localToColor = ColorUtils.setAlphaComponent(toColor, Math.round(Color.alpha(toColor) * factor));
        return ColorUtils.compositeColors(localToColor, fromColor);
    }
}
