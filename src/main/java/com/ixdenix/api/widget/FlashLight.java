/*
 * A round light that shows onColor for 280 ms after the most recent blink() call, then returns to
 * offColor. A handler on the main looper clears the lit flag and redraws the view. Each blink
 * removes the pending message before posting a new one, so calls in quick succession keep the
 * light on until 280 ms after the last call.
 */
package com.ixdenix.api.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import com.ixdenix.ags.R;

public final class FlashLight extends View {

    private final Paint paint;
    private final RectF ovalBounds;
    private int onColor;
    private int offColor;
    private boolean lit;
    private final FlashHandler handler;

    /**
     * Holds the view weakly so that a queued message does not keep the view reachable; if the view
     * is gone, the message is ignored. Any message received turns the light off.
     */
    private static final class FlashHandler extends Handler {
        private WeakReference<FlashLight> lightRef;
        
        public FlashHandler(FlashLight v) {
            super(Looper.getMainLooper());
            lightRef = new WeakReference<>(v);
        }
        
        @Override
        public void handleMessage(@NonNull Message msg) {
            FlashLight v = lightRef.get();
            if (v != null) {
                v.lit = false;
                v.invalidate();
            }
        }
    }

    public FlashLight(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        
        paint = new Paint();
        ovalBounds = new RectF();
        handler = new FlashHandler(this);
        // Defaults for the colours; readAttributes applies the same values when the attributes are
        // missing.
        onColor = 0xFF00FF00;
        offColor = 0xFF888888;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        readAttributes(attrs, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FlashLight, defStyleAttr, 0);
        onColor = array.getColor(R.styleable.FlashLight_onColor, 0xFF00FF00);
        offColor = array.getColor(R.styleable.FlashLight_offColor, 0xFF888888);
        array.recycle();
    }
    
    public final void blink() {
        lit = true;
        invalidate();

        // remove any pending message
        handler.removeMessages(1);
        // then start new one
        handler.sendEmptyMessageDelayed(1, 280L);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // w holds the height and h holds the width. The circle's diameter is the smaller side,
        // centred on the longer one: a 100 wide by 60 tall view gives size 60, left 20, top 0.
        int w = getMeasuredHeight();
        int h = getMeasuredWidth();
        
        int size = (w > h) ? h : w;
        ovalBounds.left = (h - size) / 2f;
        ovalBounds.right = ovalBounds.left + size;
        ovalBounds.top = (w - size) / 2f;
        ovalBounds.bottom = ovalBounds.top + size;
        
        paint.setColor(lit ? onColor : offColor);
        canvas.drawOval(ovalBounds, paint);
    }
}
