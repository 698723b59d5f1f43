package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import res.IdRes;
import res.LayoutRes;

import tuner.LocationConfig;

/**
 * Same value, title, unit and style ids as NumberTuner2; only the layout differs (tuner4).
 */
public final class NumberTuner4 extends LocationConfig {

    public NumberTuner4(Context context, AttributeSet attrs) {
        super(context, attrs, LayoutRes.tuner4,
                IdRes.tunerValue, IdRes.tunerTitle, IdRes.tunerUnit,
                IdRes.tunerStyle
        );
    }
}
