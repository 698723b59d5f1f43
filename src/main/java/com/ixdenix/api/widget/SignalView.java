/*
 * Draws a signal meter of four bars that step up in height, each filled or empty according to the
 * signal value. setSignal redraws only when the value changes.
 */
package com.ixdenix.api.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdenix.ags.R;

public final class SignalView extends View {

    private final Paint paint;
    private final Rect barRect;
    private int fillColor;
    private int emptyColor;
    private int signal;

    public SignalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        
        paint = new Paint();
        barRect = new Rect();
        // Black applies only when no attribute set is passed. With one, a missing fillColor or
        // emptyColor reads as 0, which is fully transparent.
        fillColor = 0xFF000000;

        readAttributes(attrs, 0);
    }
    
    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SignalView, defStyleAttr, 0);
            fillColor = array.getColor(R.styleable.SignalView_fillColor, 0);
            emptyColor = array.getColor(R.styleable.SignalView_emptyColor, 0);
            array.recycle();
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        
        // The width is split into seven units: four bars, each one unit wide, with a one-unit gap
        // between bars. Bar i starts at 2*i units and is (i+1)/4 of the height tall. Example: in a
        // 70x40 view, bar 2 spans x 20 to 30, with top 10.
        int w = getMeasuredWidth() / 7;
        barRect.bottom = getMeasuredHeight();
        int h = barRect.bottom / 4;
        for (int i = 0; i < 4; i++) {
            barRect.left = i * 2 * w;
            barRect.right = barRect.left + w;
            barRect.top = barRect.bottom - (i + 1) * h;
            // Bar i is filled once signal reaches (i+1)*20. A signal of 50 fills bars 0 and 1, and
            // a signal of 80 or more fills all four.
            paint.setColor((i + 1) * 20 > signal ? emptyColor : fillColor);
            canvas.drawRect(barRect, paint);
        }
    }

    public final void setSignal(int signal) {
        if (this.signal != signal) {
            this.signal = signal;
            invalidate();
        }
    }
}
