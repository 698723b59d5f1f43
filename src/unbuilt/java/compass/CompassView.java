/*
 * A 48dp square image view that rotates to the given heading and, when auto-hide is on and the
 * heading is within a degree of north, fades itself out after a 500 ms delay. updateHeading either
 * shows and rotates the view or schedules run(), which performs the fade; cancelAnimation and the
 * animator field keep track of the running fade. The view starts disabled and invisible until
 * setEnabled(true).
 */
package compass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.mapbox.mapboxsdk.maps.h_2;

public final class CompassView extends ImageView implements Runnable {
  private boolean autoHide = true;
  private float heading = 0.0F;
  private boolean needsReset = false;
  private ViewPropertyAnimatorCompat animator;
  private h_2.by compassListener;
  private boolean customImageSet = false;
  private int compassImageResource;

  public CompassView(Context context) {
    super(context);
    this.init(context);
  }

  private void init(Context context) {
    this.setEnabled(false);
    float w = 48.0F;
    float density = context.getResources().getDisplayMetrics().density;
    // E.g. density 2.0 gives 96 pixels for both width and height.
    int widthInPx = (int)(w * density);
    this.setLayoutParams(new ViewGroup.LayoutParams(widthInPx, widthInPx));
  }

  private void maybeNotifyReset() {
    if (this.needsReset) {
      this.compassListener.if_();
    }

  }

  public void cancelAnimation() {
    if (this.animator != null) {
      this.animator.if_();
    }

    this.animator = null;
  }

  public boolean isAutoHide() {
    return this.autoHide;
  }

  public void updateHeading(double heading) {
    this.heading = (float)heading;
    if (this.isEnabled()) {
      if (this.isHiddenByNorth()) {
        // 4 is View.INVISIBLE; skipping when already hidden or while a fade is tracked avoids
        // scheduling another fade.
        if (this.getVisibility() != 4 && this.animator == null) {
          this.postDelayed(this, 500L);
        }

      } else {
        this.cancelAnimation();
        this.setAlpha(1.0F);
        this.setVisibility(0);
        this.maybeNotifyReset();
        this.setRotation(this.heading);
      }
    }
  }

  public void setAutoHide(boolean autoHide) {
    this.autoHide = autoHide;
  }

  public boolean isHiddenByNorth() {
    return this.autoHide && this.isNorth();
  }

  public void setCompassListener(h_2.by listener) {
    this.compassListener = listener;
  }

  public Drawable getCompassImage() {
    return this.getDrawable();
  }

  public int getCompassImageResource() {
    return this.compassImageResource;
  }

  public boolean isCustomImageSet() {
    return this.customImageSet;
  }

  public void setNeedsReset(boolean need) {
    this.needsReset = need;
  }

  public void run() {
    // Rechecked because the heading may have left north during the 500 ms delay.
    if (this.isHiddenByNorth()) {
      this.compassListener.do_();
      this.cancelAnimation();
      // Layer type 2 is hardware while animating; the listener restores 0 (none), makes the view
      // invisible and drops the animator.
      this.setLayerType(2, null);
      this.animator = ViewCompat.animate(this).do_(0.0F).new_(500L);
      this.animator.setListener(new ViewPropertyAnimatorListenerAdapter() {
        public void if_(View view) {
          CompassView.this.setLayerType(0, null);
          CompassView.this.setVisibility(4);
          CompassView.this.cancelAnimation();
        }
      });
    }

  }

  public void setCompassImage(Drawable compassImage) {
    this.customImageSet = true;
    this.setImageDrawable(compassImage);
  }

  public void setCompassImageResource(int resourceId) {
    this.compassImageResource = resourceId;
    this.setImageResource(resourceId);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Enabling while auto-hidden at north falls to the else branch, so the view stays invisible
    // until the heading moves away.
    if (enabled && !this.isHiddenByNorth()) {
      this.cancelAnimation();
      this.setAlpha(1.0F);
      this.setVisibility(0);
      this.updateHeading((double)this.heading);
    } else {
      this.cancelAnimation();
      this.setAlpha(0.0F);
      this.setVisibility(4);
    }

  }

  public boolean isNorth() {
    // Accepts headings within 1 degree of 0 or 360 of either sign: 0.5 and -359.5 count as north,
    // 358 does not.
    return Math.abs((double)this.heading) >= 359.0D || Math.abs((double)this.heading) <= 1.0D;
  }
}
