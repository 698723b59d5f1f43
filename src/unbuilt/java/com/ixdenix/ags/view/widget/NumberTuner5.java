package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import res.IdRes;
import res.LayoutRes;

import tuner.LocationConfig;

/**
 * Like NumberTuner1, passes 0 as the unit id; only the layout differs (tuner5).
 */
public class NumberTuner5 extends LocationConfig {

    public NumberTuner5(Context context, AttributeSet attr) {
        super(context, attr, LayoutRes.tuner5,
                IdRes.tunerValue, IdRes.tunerTitle, 0,
                IdRes.tunerStyle
        );
    }
}
