/*
 * Draws a horizontal line at the bottom of each visible RecyclerView child whose ViewHolder class
 * matches dividedClass, on top of the children and starting inset pixels in from the left edge.
 */
package com.iflytek.cyber.car.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class InsetDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Compared with ==, so subclasses of this class get no divider.
     */
    private final Class dividedClass;
    private final Paint paint;
    private final int inset;
    private final int height;

    public InsetDividerDecoration(Class dividedClass, int height, int inset, @ColorInt int color) {
        this.dividedClass = dividedClass;
        this.inset = inset;
        this.height = height;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is as thick as height and is centred on the line's y.
        paint.setStrokeWidth(height);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // With fewer than two children nothing is drawn.
        if (childCount < 2) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Each child gets four slots (x0, y0, x1, y1), and the slots of children that do not match
        // stay zero.
        float[] lines = new float[4 * childCount];
        boolean drawLine = false;
        for (int index = 0; index < childCount; index++) {
            View child = parent.getChildAt(index);
            if (dividedClass == parent.getChildViewHolder(child).getClass()) {
                // For left 0, inset 16, right 1080, bottom 200, translationY 0 and height 2, the
                // line runs from (16,198) to (1080,198); adding translationY keeps it with moving
                // items.
                lines[4 * index] = inset + layoutManager.getDecoratedLeft(child);
                lines[4 * index + 2] = layoutManager.getDecoratedRight(child);
                lines[4 * index + 1] = layoutManager.getDecoratedBottom(child) +
                        (int) child.getTranslationY() - height;
                lines[4 * index + 3] = lines[4 * index + 1];
                drawLine = true;
            }
        }
        if (drawLine) {
            c.drawLines(lines, paint);
        }
    }
}
