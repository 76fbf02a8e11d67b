/*
 * Measures a GridView at its full content height, so it lays out every cell and leaves scrolling
 * to its parent.
 */
package com.elvono.internet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容高度测量的GridView，放在ScrollView里时不再自己滚动
 */
public class MenuGridView extends GridView {

    public MenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same spec as in ListViewForScrollView: AT_MOST with a size that stays clear of the mode
        // bits, so the grid reports the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
