/*
 * Forwards touches that land outside a dialog's content view to the dialog as outside touches, so
 * the dialog's own outside-touch handling runs, while touches inside are left unconsumed for
 * normal dispatch. The content bounds are shifted by the left and top of the rect given at
 * construction.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public final class DialogTouchListener implements View.OnTouchListener {
    @NonNull
    private final Dialog dialog;
    private final int leftOffset;
    private final int topOffset;
    private final int touchSlop;

    public DialogTouchListener(@NonNull Dialog dialog, @NonNull Rect rect) {
        this.dialog = dialog;
        this.leftOffset = rect.left;
        this.topOffset = rect.top;
        // Window touch slop scaled for this display, used to place the substitute down event
        // clearly beyond the window edge.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
        View contentView = view.findViewById(android.R.id.content);
        int left = contentView.getLeft() + this.leftOffset;
        int right = left + contentView.getWidth();
        int top = contentView.getTop() + this.topOffset;
        int bottom = top + contentView.getHeight();
        // Example: offsets 16 and 24 with a 300x200 content view at 0,0 give bounds 16..316 by
        // 24..224, so a touch at x=10 falls outside.
        RectF contentBounds = new RectF(left, top, right, bottom);
        if (contentBounds.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        // Touches outside the content area are passed to the dialog as outside touches
        MotionEvent outsideEvent = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // This check runs after the up-to-outside mapping, so below API 28 every outside event, an
        // up included, is sent as a down.
        if (Build.VERSION.SDK_INT < 28) {
            // Older versions need a down event placed beyond the touch slop
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            outsideEvent.setLocation(-this.touchSlop - 1, -this.touchSlop - 1);
        }
        view.performClick();
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
