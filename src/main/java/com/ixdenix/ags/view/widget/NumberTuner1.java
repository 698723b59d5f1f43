/*
 * Number tuner view that hands ValueView the tuner1 layout with value, title and style ids,
 * passing 0 where other tuners pass a unit id.
 */
package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdenix.ags.R;

import app.widget.ValueView;

public class NumberTuner1 extends ValueView {

    public NumberTuner1(Context context, AttributeSet attr) {
        super(context, attr, R.layout.tuner1,
                R.id.tunerValue, R.id.tunerTitle, 0,
                R.id.tunerStyle
        );
    }
}
