/*
 * Builds a color filter that applies a tint list's color for a drawable's current state, using the
 * given blend mode.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Utilities for tint sources
 */

public final class TintUtils {

    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tlc, PorterDuff.Mode tMode) {
        // No filter is made unless both a tint list and a mode are given.
        if (tlc == null || tMode == null) {
            return null;
        }

        // If no state in the list matches, the default 0 is used, which is fully transparent.
        int color = tlc.getColorForState(drawable.getState(), 0);

        return new PorterDuffColorFilter(color, tMode);
    }
}
