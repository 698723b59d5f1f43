/*
 * Draws count dots in a row (orientation 0) or otherwise in a column, as a page indicator. A
 * fractional progress fades the active colour from dot floor(progress) to the next dot. Each dot's
 * diameter equals the view's cross-axis size, dots are three diameters apart from start to start,
 * and the whole group is centred along the main axis. setCount and setProgress redraw only when
 * their value changes.
 */
package com.ixdenix.api.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdenix.ags.R;

public final class SimpleIndicator extends View {
    private final Paint paint;
    private int count;
    private final RectF dotRect;
    private float progress;
    private int orientation;
    private int activeColor;
    private int inactiveColor;

    public SimpleIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        dotRect = new RectF();
        count = 3;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        readAttributes(attrs, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleIndicator, defStyleAttr, 0);
        orientation = array.getInt(R.styleable.SimpleIndicator_orientation, 0);
        activeColor = array.getColor(R.styleable.SimpleIndicator_activeColor, 0);
        inactiveColor = array.getColor(R.styleable.SimpleIndicator_inactiveColor, 0);
        array.recycle();
    }

    /**
     * Mixes each channel linearly, with ratio weighting color1: ratio 1 gives color1 and ratio 0
     * gives color2. Example: with ratio 0.25, alpha values of 255 and 0 blend to (int) 63.75,
     * which is 63.
     */
    private int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;

        float a0 = Color.alpha(color1);
        float r0 = Color.red(color1);
        float g0 = Color.green(color1);
        float b0 = Color.blue(color1);

        float a1 = Color.alpha(color2);
        float r1 = Color.red(color2);
        float g1 = Color.green(color2);
        float b1 = Color.blue(color2);

        int a = (int) (a0 * ratio + a1 * inverseRatio);
        int r = (int) (r0 * ratio + r1 * inverseRatio);
        int g = (int) (g0 * ratio + g1 * inverseRatio);
        int b = (int) (b0 * ratio + b1 * inverseRatio);

        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // w holds the height and h holds the width. size becomes the group's length: count dots
        // plus count-1 gaps of two diameters each, 3*count-2 diameters in all. Example:
        // horizontal, height 10, width 100, count 3 gives size 70; the first dot spans 15 to 25
        // and the last ends at 85.
        int w = getMeasuredHeight();
        int h = getMeasuredWidth();
        int size = (orientation == 0) ? w : h;
        size *= 3 * count - 2;
        
        if (orientation == 0) {
            dotRect.left = (h - size) / 2f;
            dotRect.right = dotRect.left + w;
            dotRect.top = 0f;
            dotRect.bottom = w;
        } else {
            dotRect.left = 0f;
            dotRect.right = h;
            dotRect.top = (w - size) / 2f;
            dotRect.bottom = dotRect.top + h;
        }
        
        // The whole part of progress picks the outgoing dot and the fraction sets the blend.
        // Example: progress 1.25 gives dot 1 three quarters active colour and dot 2 one quarter;
        // all other dots get the inactive colour.
        float frac = progress - (int) progress;
        // delta
        float crt = 3 * dotRect.width();
        for (int i = 0; i < count; i++) {
            paint.setColor((i == (int) progress) ? blendColors(activeColor, inactiveColor, 1 - frac)
                : ((i == (int) progress + 1) ? blendColors(activeColor, inactiveColor, frac) : inactiveColor));
            canvas.drawOval(dotRect, paint);
            if (orientation == 0) {
                dotRect.left += crt;
                dotRect.right += crt;
            } else {
                dotRect.top += crt;
                dotRect.bottom += crt;
            }
        }
    }

    public final void setCount(int count) {
        if (count != this.count) {
            this.count = count;
            invalidate();
        }
    }

    public final void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }
}
