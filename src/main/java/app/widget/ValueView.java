/*
 * Wraps a TunerWidgets controller in a FrameLayout. The constructor inflates the given layout into
 * the view itself and looks up the buttons, SeekBar and text by the ids a subclass passes. The
 * public methods forward range, value and listener calls to the controller.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Reusable composite view for numeric value input with +/- buttons and SeekBar.
 */
public abstract class ValueView extends FrameLayout {
    /**
     * Assigned during construction, so it is non-null by the time any public method runs.
     */
    private TunerWidgets controller;

    public ValueView(Context context,
                     AttributeSet attrs,
                     int layoutResId,
                     int upButtonId,
                     int downButtonId,
                     int seekBarId,
                     int valueTextId) {
        super(context, attrs);
        initViews(context, layoutResId, upButtonId, downButtonId, seekBarId, valueTextId);
    }

    private void initViews(Context context,
                           int layoutResId,
                           int upButtonId,
                           int downButtonId,
                           int seekBarId,
                           int valueTextId) {
        // Inflating with this as the root attaches the layout's views as children, which the
        // findViewById calls below then search.
        LayoutInflater.from(context).inflate(layoutResId, this);
        // An id missing from the layout yields null, which TunerWidgets handles by skipping that
        // widget; a view of the wrong type fails the cast.
        controller = new TunerWidgets(
                findViewById(upButtonId),
                findViewById(downButtonId),
                (SeekBar) findViewById(seekBarId),
                (TextView) findViewById(valueTextId)
        );
    }

    public float getValue() {
        return controller.getValue();
    }

    public void setRange(float min, float max, float step, int decimals) {
        controller.configure(min, max, step, decimals);
    }

    /**
     * Takes the silent path, so the listener is not called.
     */
    public void setValue(float value) {
        controller.setValue(value);
    }

    public void setValueChangeListener(TunerWidgets.ValueChangeListener listener) {
        controller.setListener(listener);
    }
}
