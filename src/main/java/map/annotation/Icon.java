/*
 * Holds an identifier and a bitmap and exposes the bitmap as ARGB_8888 pixels, as raw pixel bytes,
 * and as a scale derived from the bitmap density. Equality and hashing use both the id and the
 * bitmap.
 */
package map.annotation;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

@Deprecated
public class Icon {

  private String id;
  private Bitmap bitmap;

  public String getId() {
    return id;
  }

  public Bitmap getBitmap() {
    // Any other pixel config is replaced by an immutable ARGB_8888 copy, which is kept, so the
    // conversion happens at most once per bitmap.
    if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
      bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
    return bitmap;
  }

  public byte[] toBytes() {
    if (bitmap == null) {
      throw new IllegalStateException(("Required to set a Icon before calling toBytes"));
    }

    // The buffer size is row bytes times height, which covers the full pixel data; a 10×10
    // ARGB_8888 bitmap typically has 40 row bytes and needs 400 bytes.
    ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
    bitmap.copyPixelsToBuffer(byteBuffer);
    return byteBuffer.array();
  }

  public float getScale() {
    if (bitmap == null) {
      throw new IllegalStateException("Required to set a Icon before calling getScale");
    }
    int density = bitmap.getDensity();
    if (density == Bitmap.DENSITY_NONE) {
      density = DisplayMetrics.DENSITY_DEFAULT;
    }

    // Scale is relative to the 160 dpi default: 320 gives 2.0, and a bitmap without a density
    // counts as 160 and gives 1.0.
    return (float) density / DisplayMetrics.DENSITY_DEFAULT;
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || Icon.class != o.getClass()) {
      return false;
    }

    Icon icon = (Icon) o;

    if (bitmap != null ? !bitmap.equals(icon.bitmap) : icon.bitmap != null) {
      return false;
    }
    return id != null ? id.equals(icon.id) : icon.id == null;
  }

  @Override
  public int hashCode() {
    int result = bitmap != null ? bitmap.hashCode() : 0;
    if (id != null) {
      result = 31 * result + id.hashCode();
    }
    return result;
  }
}
