/*
 * Draws the image as a circle, with an optional background fill behind it and an optional ring
 * border over it. The current drawable is turned into a bitmap, wrapped in a clamped BitmapShader
 * and scaled to cover a square centred in the padded area. setup() rebuilds the paints,
 * rectangles, radii and shader matrix, and runs again whenever the image, size, padding or border
 * overlay changes. Requests that arrive before initView sets initialized are held in pendingSetup
 * and run once initView completes. Touches pass on only inside the border circle; with the
 * circular transformation disabled, the view draws and handles touches as a plain image view.
 */
package com.ixdenix.api.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdenix.ags.R;

/**
 * The imageView can be adjusted to a round shape and show a circle border with the
 * desired color and width.
 */
public class CircleImageView extends AppCompatImageView {
  /**
   * The only scale type accepted: setScaleType rejects any other, and getScaleType always returns
   * this one.
   */
  private static final ImageView.ScaleType defaultScaleType = ImageView.ScaleType.CENTER_CROP;

  /**
   * Pixel format for bitmaps that getBitmapFromDrawable rasterizes from drawables that are not
   * BitmapDrawables.
   */
  private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

  /**
   * imageRect is the area the image circle fills; borderRect is the centred square that the border
   * circle is drawn in.
   */
  private final RectF imageRect = new RectF();
  private final RectF borderRect = new RectF();

  /**
   * Maps bitmap coordinates into imageRect. It is rebuilt by updateShaderMatrix on every setup.
   */
  private final Matrix shaderMatrix = new Matrix();
  private final Paint imagePaint = new Paint();
  private final Paint borderPaint = new Paint();
  private final Paint backgroundPaint = new Paint();

  private int borderColor = Color.BLACK;
  private int borderWidth = 0;
  private int backgroundColor = Color.TRANSPARENT;

  /**
   * Null when there is no drawable, when conversion fails or when the circle is disabled; onDraw
   * then draws nothing of its own.
   */
  private Bitmap bitmap;
  private BitmapShader shader;
  /**
   * Cached by setup so that updateShaderMatrix can compute the scale.
   */
  private int bitmapWidth;
  private int bitmapHeight;

  /**
   * drawRadius sizes the image and background circles; borderRadius is the radius of the centre
   * line of the border stroke.
   */
  private float drawRadius;
  private float borderRadius;

  private ColorFilter colorFilter;

  /**
   * initialized becomes true in initView; pendingSetup records a setup() request made before that
   * point.
   */
  private boolean initialized;
  private boolean pendingSetup;
  private boolean borderOverlay;
  private boolean disableCircularTransformation;

  public CircleImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleImageView(Context context, AttributeSet attrs, int styleAttr) {
    super(context, attrs, styleAttr);

    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, styleAttr, 0);

    borderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_borderWidth, 0);
    borderColor = ta.getColor(R.styleable.CircleImageView_borderColor, Color.BLACK);
    borderOverlay = ta.getBoolean(R.styleable.CircleImageView_borderOverlay, false);

    if (ta.hasValue(R.styleable.CircleImageView_backgroundColor)) {
      backgroundColor = ta.getColor(R.styleable.CircleImageView_backgroundColor, Color.TRANSPARENT);
    }

    ta.recycle();

    initView();
  }

  /**
   * Returns early in three cases: before initView (the request is deferred), when both width and
   * height are zero, or when there is no bitmap (it only invalidates). Only the case where both
   * dimensions are zero skips the work, so a view with one zero dimension still runs through.
   */
  private void setup() {
    if (!initialized) {
      pendingSetup = true;
      return;
    }

    if (getWidth() == 0 && getHeight() == 0) {
      return;
    }

    if (bitmap == null) {
      invalidate();
      return;
    }

    // A new shader is made for each bitmap; CLAMP repeats edge pixels if the matrix leaves any
    // area uncovered.
    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    imagePaint.setAntiAlias(true);
    imagePaint.setShader(shader);

    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderWidth);

    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(backgroundColor);

    bitmapHeight = bitmap.getHeight();
    bitmapWidth = bitmap.getWidth();

    borderRect.set(getSquareBounds());

    // The stroke is centred on the path, so taking half the width off keeps its outer edge inside
    // the square. Example: a 100 px square with a 4 px border gives radius 48, and the stroke
    // spans radii 46 to 50.
    borderRadius = Math.min((borderRect.height() - borderWidth) / 2.0f, (borderRect.width() - borderWidth) / 2.0f);

    imageRect.set(borderRect);

    // Without overlay, the image shrinks to sit inside the ring. The inset is one pixel less than
    // the border width, so the image runs one pixel under the stroke: with a 100 px square and a 4
    // px border, the inset is 3, imageRect is 94 wide and the image radius is 47, against the
    // stroke's inner edge at 46.
    if (!borderOverlay && borderWidth > 0) {
      imageRect.inset(borderWidth - 1.0f, borderWidth - 1.0f);
    }

    drawRadius = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);

    // updateShaderMatrix must come after the shader is created above, because it sets that
    // shader's local matrix.
    applyColorFilter();
    updateShaderMatrix();
    invalidate();
  }

  /**
   * Returns null for a null drawable and whenever rasterizing throws; the exception is printed,
   * not rethrown.
   */
  private Bitmap getBitmapFromDrawable(Drawable drawable) {
    if (drawable == null) {
      return null;
    }

    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    try {

      Bitmap bitmap;
      // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to hold its single
      // colour. Other drawables use their intrinsic size; a size of zero or less makes
      // createBitmap throw, which ends in the null return.
      if (drawable instanceof ColorDrawable) {
        bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
      } else {
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
            bitmapConfig);
      }

      Canvas canvas = new Canvas(bitmap);

      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);

      return bitmap;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Scales the bitmap to cover imageRect like center crop. Cross-multiplying compares the aspect
   * ratios: a bitmap that is relatively wider is scaled to the rect's height and centred
   * horizontally, otherwise it is scaled to the width and centred vertically. Example: a 200x100
   * bitmap in a 100x100 rect at the origin gives 200*100 > 100*100, so the scale is 1 and dX is
   * -50, and about 50 columns are cut from each side.
   */
  private void updateShaderMatrix() {
    float scale;
    float dX = 0;
    float dY = 0;

    shaderMatrix.set(null);

    if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
      scale = imageRect.height() / (float) bitmapHeight;
      dX = (imageRect.width() - bitmapWidth * scale) * 0.5f;
    } else {
      scale = imageRect.width() / (float) bitmapWidth;
      dY = (imageRect.height() - bitmapHeight * scale) * 0.5f;
    }

    shaderMatrix.setScale(scale, scale);
    // The centring offset is rounded to whole pixels and then moved to the rect's origin.
    shaderMatrix.postTranslate((int) (dX + 0.5f) + imageRect.left, (int) (dY + 0.5f) + imageRect.top);

    shader.setLocalMatrix(shaderMatrix);
  }

  /**
   * Compares squared distances, which avoids a square root. The radius is borderRadius, so the
   * outer half of the stroke lies outside the hit area.
   */
  private boolean isPointInCircle(float x, float y) {
    return Math.pow(x - borderRect.centerX(), 2) + Math.pow(y - borderRect.centerY(), 2) <= Math.pow(borderRadius, 2);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void initView() {
    // Uses the superclass setter because this class's setScaleType only validates its argument and
    // stores nothing.
    super.setScaleType(defaultScaleType);

    // Must be set before the deferred setup() call below, because setup() returns at once while
    // this flag is false.
    initialized = true;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setOutlineProvider(new OutlineProvider());
    }

    if (pendingSetup) {
      setup();
      pendingSetup = false;
    }
  }

  /**
   * The filter lives in this class's own field and goes onto imagePaint, so it tints only the
   * circular image; the overridden getter returns that field.
   */
  private void applyColorFilter() {
    imagePaint.setColorFilter(colorFilter);
  }

  /**
   * Called after every image setter. Disabling the circle drops the bitmap so that onDraw falls
   * back to the superclass.
   */
  private void updateBitmap() {
    bitmap = disableCircularTransformation ? null : getBitmapFromDrawable(getDrawable());
    setup();
  }

  /**
   * Largest square that fits the padded content, centred on the short side. Example: a 200x100
   * view with no padding gives size 100 and the square (50, 0, 150, 100).
   */
  private RectF getSquareBounds() {
    int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

    int size = Math.min(contentWidth, contentHeight);
    float left = getPaddingLeft() + (contentWidth - size) / 2f;
    float top = getPaddingTop() + (contentHeight - size) / 2f;

    return new RectF(left, top, left + size, top + size);
  }

  @Override
  public ColorFilter getColorFilter() {
    return colorFilter;
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // Reference comparison, so a call with the same filter object does no redraw; null clears the
    // filter.
    if (cf == colorFilter) {
      return;
    }

    colorFilter = cf;
    applyColorFilter();
    invalidate();
  }

  @Override
  public ScaleType getScaleType() {
    return defaultScaleType;
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    if (scaleType != defaultScaleType) {
      throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
    }
  }

  @Override
  public void setAdjustViewBounds(boolean adjustViewBounds) {
    // Only false is accepted, because the view always fills its bounds with the centred circle.
    if (adjustViewBounds) {
      throw new IllegalArgumentException("adjustViewBounds not supported.");
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 如果禁用圆圈变换，直接绘制
    if (disableCircularTransformation) {
      super.onDraw(canvas);
      return;
    }

    // With no bitmap, neither the background nor the border is drawn.
    if (bitmap == null) {
      return;
    }

    // Drawn first so that transparent pixels in the image show the background colour; the border
    // is drawn last, on top of both.
    if (backgroundColor != Color.TRANSPARENT) {
      canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), drawRadius, backgroundPaint);
    }

    canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), drawRadius, imagePaint);

    if (borderWidth > 0) {
      canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Every radius and rectangle depends on the size and padding, so each change to them re-runs
    // setup.
    setup();
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    super.setPadding(left, top, right, bottom);

    setup();
  }

  @Override
  public void setPaddingRelative(int start, int top, int end, int bottom) {
    super.setPaddingRelative(start, top, end, bottom);

    setup();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With no circle drawn or laid out yet, touches are handled as usual.
    if (disableCircularTransformation || borderRect.isEmpty()) {
      return super.onTouchEvent(event);
    }

    // A touch outside the circle returns false without reaching the superclass, so the corners
    // neither consume the event nor trigger a click.
    return isPointInCircle(event.getX(), event.getY()) && super.onTouchEvent(event);
  }

  public void setDisableCircularTransformation(boolean disable) {
    // Re-enabling calls updateBitmap, which converts the current drawable again.
    if (disableCircularTransformation == disable) {
      return;
    }

    disableCircularTransformation = disable;
    updateBitmap();
  }

  public void setBorderOverlay(boolean

      overlay) {
    if (overlay == borderOverlay) {
      return;
    }

    // Only the image inset in setup depends on this flag.
    borderOverlay = overlay;
    setup();
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    updateBitmap();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    updateBitmap();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    updateBitmap();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    updateBitmap();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private class OutlineProvider extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
      Rect bounds = new Rect();
      borderRect.roundOut(bounds);

      outline.setRoundRect(bounds, bounds.width() / 2.0f);
    }
  }
}
