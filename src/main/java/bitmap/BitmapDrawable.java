/*
 * Wraps one Bitmap as a Drawable that paints it unscaled at the canvas origin, with dithering and
 * bitmap filtering on. Width and height are read once in the constructor and reported as both the
 * intrinsic and the minimum size. A null bitmap therefore gives a 0 by 0 drawable that draws
 * nothing. Alpha and colour filter changes go to the single Paint that draw uses.
 */
package bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;
    
    protected int width;
    protected int height;
    
    public BitmapDrawable(Bitmap b) {
    	bitmap = b;
    	
    	if (bitmap != null) {
	    	width  = bitmap.getWidth();
	    	height = bitmap.getHeight();
    	} else {
    		width  = 0;
    		height = 0;
    	}
    	
    	paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap is skipped because Canvas cannot draw one, while the cached size still
        // reports its old dimensions.
        if (bitmap != null && !bitmap.isRecycled()) {
        	canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }
    
    @Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}
    
	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getOpacity() {
		// Always reports translucent, whatever the bitmap's pixels are, so callers never treat it
		// as opaque.
		return PixelFormat.TRANSLUCENT;
	}

    @Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
