/*
 * Shows planar YUV frames on an OpenGL ES 2.0 surface and keeps a stored aspect ratio for layout.
 * init must run before any frame call, because it creates the GLRenderer that pushFrame and
 * resetDisplay hand frames to. pushFrame sets the frame size and copies the planes, and the
 * renderer then requests a redraw. Aspect changes come through setVideoSize or setAspectRatio and
 * only lead to a new layout pass, posted on the caller's Handler.
 */
package com.galbedex.fpvlibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Arrays;

public class GLHttpVideoSurface extends GLSurfaceBase {

    private GLRenderer renderer;
    /**
     * Defaults to 16:9, held as a double widened from a float literal; resetDisplay restores it.
     */
    private double aspectRatio = 1.77777779f;

    public GLHttpVideoSurface(Context context) {
        this(context,null);
    }

    public GLHttpVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height,Handler handler){
        // Uses float division, so 1280x720 gives about 1.7778.
        setAspectRatio(width * 1.0f / height,handler);
    }

    public void init() {
        setEGLContextClientVersion(2);
        renderer = new GLRenderer(this);
        setRenderer(renderer);
        setFocusable(true);
    }

    public final GLRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // render only when requested
        setRenderMode(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0, which setAspectRatio accepts, leaves the incoming specs untouched.
        if (aspectRatio > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthPadding = getPaddingLeft() + getPaddingRight();
            int heightPadding = getPaddingTop() + getPaddingBottom();
            widthSize -= widthPadding;
            heightSize -= heightPadding;
            double ratioSource = aspectRatio;
            double ratioTarget = 1.0D * widthSize / heightSize;
            // Both specs are forced to EXACTLY at the full available size, padding added back,
            // only when the available ratio differs from the stored one by more than 1%. Example:
            // a stored ratio of 1.7778 with 1000x1000 available gives 1.7778/1.0 - 1 = 0.78, so
            // the view is measured at exactly 1000x1000.
            if (Math.abs(ratioSource / ratioTarget - 1.0) > 0.01) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize + widthPadding, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize + heightPadding, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetDisplay(Handler handler){
        aspectRatio = 1.77777779f;
        renderer.setOffset(0.0f,0.0f);
        // tiny black frame: zero luma, neutral chroma
        byte[] data = new byte[18];
        // From an 18-byte array, updateFrame derives a luma size of 12, so bytes 0-11 go to Y,
        // 12-14 go to U and 15-17 go to V.
        Arrays.fill(data, 12, 17, (byte) 128);
        renderer.setFrameSize(16,9);
        renderer.updateFrame(data);
        // updateFrame has already requested a render; this posts one more on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestRender();
            }
        });
    }
    public void setAspectRatio(double ratio,Handler handler) {
        if (ratio < 0.0D) {
            throw new IllegalArgumentException();
        }
        // Layout is requested only when the value really changes, and it runs on the handler's
        // thread, not the caller's.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
    public void pushFrame(byte[] bytes,int width,int height) {
        // The size must be set first, because setFrameSize reallocates the plane buffers that
        // updateFrame copies into; bytes must hold width*height*3/2 bytes of Y, then U, then V.
        getRenderer().setFrameSize(width, height);
        getRenderer().updateFrame(bytes);
    }
}
