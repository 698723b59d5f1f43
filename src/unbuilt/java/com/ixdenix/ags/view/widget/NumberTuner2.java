package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import res.IdRes;
import res.LayoutRes;

import tuner.LocationConfig;

/**
 * Same value, title and style ids as the others, plus a unit id, with the tuner2 layout.
 */
public final class NumberTuner2 extends LocationConfig {

    public NumberTuner2(Context context, AttributeSet attrs) {
        super(context, attrs, LayoutRes.tuner2,
                IdRes.tunerValue, IdRes.tunerTitle, IdRes.tunerUnit,
                IdRes.tunerStyle
        );
    }
}
