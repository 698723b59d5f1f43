package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import res.IdRes;
import res.LayoutRes;

import tuner.LocationConfig;

/**
 * Passes 0 as the unit id, so this tuner layout is built without a unit view.
 */
public class NumberTuner1 extends LocationConfig {

    public NumberTuner1(Context context, AttributeSet attr) {
        super(context, attr, LayoutRes.tuner1,
                IdRes.tunerValue, IdRes.tunerTitle, 0,
                IdRes.tunerStyle
        );
    }
}
