/*
 * Keeps one float value in step with optional up and down buttons, a SeekBar and a text label.
 * Button presses and setValue clamp the value to min..max and redraw both widgets. Dragging the
 * SeekBar derives the value from its progress, and the listener is told only when the drag ends.
 * configure does not re-clamp the current value.
 */
package app.widget;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ui.FormatUtils;

public final class TunerWidgets implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar seekBar;
    private final TextView valueText;
    private float value;
    private float min;
    private float max = 100f;
    private float step = 1f;
    private int decimals;
    private ValueChangeListener listener;

    public TunerWidgets(@Nullable View upButton,
                        @Nullable View downButton,
                        @Nullable SeekBar seekBar,
                        @Nullable TextView valueText) {

        this.seekBar = seekBar;
        this.valueText = valueText;

        // Setup button listeners
        if (upButton != null) {
            // Buttons move by one step and notify only on a real change: at 9.5 with step 1 and
            // max 10, up gives 10 and notifies, and a second press stays at 10 without notifying.
            upButton.setOnClickListener(v -> setValueInternal(value + step, true));
        }

        if (downButton != null) {
            downButton.setOnClickListener(v -> setValueInternal(value - step, true));
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(float value);
    }

    public void setListener(@Nullable ValueChangeListener listener) {
        this.listener = listener;
    }

    public void configure(float min, float max, float step, int decimals) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.decimals = decimals;

        if (seekBar != null) {
            // Progress counts steps from min; for example, min 0, max 10 and step 0.5 give a
            // SeekBar max of 20.
            seekBar.setMax((int) ((max - min) / step));
        }

        if (valueText != null) {
            valueText.setText(FormatUtils.formatValue(value, decimals));
        }
    }

    public void setValue(float newValue) {
        setValueInternal(newValue, false);
    }

    public float getValue() {
        return value;
    }

    private void setValueInternal(float newValue, boolean notify) {
        float oldValue = value;
        if (newValue > max) {
            newValue = max;
        } else if (newValue < min) {
            newValue = min;
        }
        value = newValue;

        if (notify && oldValue != value && listener != null) {
            listener.onValueChanged(value);
        }

        if (valueText != null) {
            valueText.setText(FormatUtils.formatValue(value, decimals));
        }

        if (seekBar != null) {
            // The cast truncates: with min 0 and step 0.5, a value of 3.7 shows progress 7, which
            // is 3.5. This setProgress also calls onProgressChanged with fromUser false, which is
            // ignored.
            int progress = (int) ((value - min) / step);
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress already lies within 0 and the SeekBar max, so no clamp is applied.
            value = min + (progress * step);
            if (valueText != null) {
                valueText.setText(FormatUtils.formatValue(value, decimals));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Fires even when the drag ended where it began.
            listener.onValueChanged(value);
        }
    }
}
