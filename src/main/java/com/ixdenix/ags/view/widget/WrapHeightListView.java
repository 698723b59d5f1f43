/*
 * List view that replaces the incoming height with a very large AT_MOST spec (Integer.MAX_VALUE >>
 * 2 fits the 30 size bits a MeasureSpec carries). The list therefore measures tall enough for all
 * rows instead of scrolling.
 */
package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class WrapHeightListView extends ListView {

    public WrapHeightListView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST
        );
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
