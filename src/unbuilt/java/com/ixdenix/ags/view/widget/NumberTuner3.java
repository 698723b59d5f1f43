package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import res.IdRes;
import res.LayoutRes;

import tuner.LocationConfig;

/**
 * Same value, title, unit and style ids as NumberTuner2; only the layout differs (tuner3).
 */
public final class NumberTuner3 extends LocationConfig {
    public NumberTuner3(Context context, AttributeSet attrs) {
        super(context, attrs, LayoutRes.tuner3,
                IdRes.tunerValue, IdRes.tunerTitle, IdRes.tunerUnit,
                IdRes.tunerStyle
        );
    }
}
