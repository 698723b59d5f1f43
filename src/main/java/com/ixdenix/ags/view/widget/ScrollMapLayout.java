/*
 * Frame that never intercepts touches itself. For every event except ACTION_UP it calls
 * requestDisallowInterceptTouchEvent(true), asking its ancestors not to steal the gesture. Its
 * onTouchEvent returns true, so touches no child takes are consumed here.
 */
package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class ScrollMapLayout extends FrameLayout {

    public ScrollMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        boolean up = me != null && me.getAction() == MotionEvent.ACTION_UP;
        if (up) {
            requestDisallowInterceptTouchEvent(false);
        } else {
            requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
