/*
 * Stacks its children vertically beneath a spacer view sized to the top system inset, so the bar's
 * content sits below the status bar while the spacer shows the same background.
 */
package com.youdao.homework_student.imagepicker.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MyAppBar extends LinearLayout {

    private View statusView;

    public MyAppBar(Context context) {
        this(context, null);
    }

    public MyAppBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAppBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // Index 0 keeps the spacer above any children added from a layout.
        addView(getStatusView(), 0);
    }

    private View getStatusView() {
        if (statusView == null) {
            statusView = new View(getContext());
            // Copies the background this view has at construction, for example one set from XML
            // attributes; a later setBackground does not reach the spacer.
            statusView.setBackground(getBackground());
            statusView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
        return statusView;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        return super.fitSystemWindows(insets);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if(statusView != null) {
            // In fullscreen mode the status bar spacer collapses to zero height
            boolean fullscreen = (getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
            // The height follows the top system window inset, for example 63 px, unless the window
            // requests fullscreen.
            statusView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, fullscreen ? 0 : insets.getSystemWindowInsetTop()));
            // The parent is asked to lay out again so the new height takes effect.
            getParent().requestLayout();
        }
        return super.onApplyWindowInsets(insets);
    }
}
