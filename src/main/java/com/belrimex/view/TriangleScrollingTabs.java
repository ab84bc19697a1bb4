/*
 * Tab strip that draws a filled triangle, 12dp wide and 5dp tall, on its bottom edge under the
 * centre of the tab being scrolled, and slides it toward the next tab with the page offset.
 */
package com.belrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签栏，底部的小三角指向当前页的标签，随页面滑动移动
 */
public class TriangleScrollingTabs extends ScrollingTabs {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private final float halfWidth;
    private final float height;

    public TriangleScrollingTabs(Context context) {
        this(context, null);
    }

    public TriangleScrollingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        halfWidth = 6 * density;
        height = 5 * density;
        paint.setColor(0xFF3FC3A2);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the triangle sits on top of them.
        super.dispatchDraw(canvas);
        if (scrollPosition < 0 || scrollPosition >= tabs.size()) {
            return;
        }
        View tab = tabs.get(scrollPosition);
        float x = tab.getLeft() + tab.getWidth() / 2f;
        if (scrollOffset > 0 && scrollPosition + 1 < tabs.size()) {
            View next = tabs.get(scrollPosition + 1);
            // Linear blend of the two tab centres: centres at 50 and 150 with an offset of 0.4
            // give 50 + 100 * 0.4 = 90.
            x += (next.getLeft() + next.getWidth() / 2f - x) * scrollOffset;
        }
        // Tab positions are relative to the container, so the container's left edge is added.
        x += tabContainer.getLeft();
        float bottom = getHeight() - getPaddingBottom();
        triangle.reset();
        triangle.moveTo(x - halfWidth, bottom);
        triangle.lineTo(x + halfWidth, bottom);
        triangle.lineTo(x, bottom - height);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}
