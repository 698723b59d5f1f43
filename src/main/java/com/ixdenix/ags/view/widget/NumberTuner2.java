/*
 * Number tuner view that hands ValueView the tuner2 layout with its value, title, unit and style
 * view ids, adding no behavior of its own.
 */
package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdenix.ags.R;

import app.widget.ValueView;

public final class NumberTuner2 extends ValueView {

    public NumberTuner2(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.tuner2,
                R.id.tunerValue, R.id.tunerTitle, R.id.tunerUnit,
                R.id.tunerStyle
        );
    }
}
