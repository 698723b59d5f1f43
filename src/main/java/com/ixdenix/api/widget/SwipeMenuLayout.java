/*
 * Lays the row across the full width and parks the menu children past its right edge. It brings
 * them into view by scrolling the layout's content, not by moving the children. Touch handling
 * first decides whether a gesture is a horizontal swipe, then drags the scroll offset and snaps it
 * when the finger lifts.
 */
package com.ixdenix.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * A list row with buttons behind it: the first child is the row, the others the menu laid out to
 * its right. Swiping the row left shows the menu; a swipe that ends past half of it leaves it open,
 * anything less closes it again.
 */
public final class SwipeMenuLayout extends ViewGroup {
    /**
     * How far a finger must travel before a move counts as a swipe rather than a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The last x seen, so each move scrolls by the step since the previous event.
     */
    private float lastX;

    public SwipeMenuLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }

    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout needs at least one child. The row is measured with the parent's specs, and
        // its height sets the height of all.
        View row = getChildAt(0);
        measureChild(row, widthMeasureSpec, heightMeasureSpec);
        int height = row.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            // Menu buttons take their natural width but exactly the row's height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(row.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The row fills the layout. For example, a 300-pixel row with two 80-pixel buttons
            // puts them at 300 to 380 and 380 to 460, so scrollX runs from 0 to 160.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(x, 0, x + width, child.getMeasuredHeight());
            x += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Positions are recorded here too, because when a child consumes the down event,
                // onTouchEvent never sees it.
                downX = lastX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Takes over only a mostly horizontal move beyond the slop, and keeps the parent
                // from intercepting the rest of the gesture.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning true keeps the following move and up events coming here when no child
                // took the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger 20 pixels left raises scrollX by 20. The clamp keeps it
                // between closed and fully open.
                int x = Math.round(getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer end. With a 160-pixel menu, 90 opens it fully and 70 closes
                // it, and a cancel snaps the same way.
                scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                return true;
            default:
                return true;
        }
    }
}
