/*
 * Insets each cell of a grid-laid RecyclerView by a fixed spacing: full spacing on the outer left
 * and right edges, half spacing on the inner sides, and a top gap on every row. The paint is
 * configured with the colour and width, but onDraw only defers to the base class, so nothing extra
 * is drawn.
 */
package app.imagepicker.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int color;
    private Paint paint;
    private int spacing;

    public GridSpacingDecoration(int spacing, int color) {
        this.spacing = spacing;
        this.color = color;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(this.color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(this.spacing);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The cast requires a GridLayoutManager; any other layout manager throws
        // ClassCastException here.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int spanCount = gridLayoutManager.getSpanCount();
        // Integer division drops the remainder, so an odd spacing of 9 gives inner sides of 4.
        int halfSpacing = this.spacing / 2;
        int child = recyclerView.getChildAdapterPosition(view);
        // The column is the adapter position modulo the span count. With spacing 10 and 3 spans,
        // position 4 is column 1 and gets left 5, top 10, right 5. Position 5 is column 2 and gets
        // 5, 10, 10. The bottom inset is always 0.
        int column = child % spanCount;
        // With a span count of 1, the first branch wins, giving left spacing and right halfSpacing.
        if (column == 0) {
            rect.set(this.spacing, this.spacing, halfSpacing, 0);
        } else if (column == spanCount - 1) {
            rect.set(halfSpacing, this.spacing, this.spacing, 0);
        } else {
            rect.set(halfSpacing, this.spacing, halfSpacing, 0);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDraw(canvas, recyclerView, state);
    }
}
