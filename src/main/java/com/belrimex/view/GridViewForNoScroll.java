/*
 * Grid that measures its full content height, so an outer ScrollView does all the scrolling.
 */
package com.belrimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView，按全部内容的高度测量，自身不滚动
 */
public class GridViewForNoScroll extends GridView {

    public GridViewForNoScroll(Context context) {
        super(context);
    }

    public GridViewForNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets every row be measured; the shift keeps the size clear of
        // the two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
