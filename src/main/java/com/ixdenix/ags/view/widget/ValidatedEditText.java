/*
 * Edit text that runs an optional validator on every text change, stores the result in valid and
 * turns the text red when validation fails. When validation passes, it restores the colors
 * captured at construction.
 */
package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.functions.Function1;

public final class ValidatedEditText extends AppCompatEditText {

    /**
     * Stays false until a validator is set and the text then changes; setting a validator does not
     * recheck the current text.
     */
    private boolean valid;
    private Function1<? super String, Boolean> validator;
    private ColorStateList originalTextColors; // 默认

    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The colors are captured before any red is applied, so passing text goes back to the
        // view's own colors.
        captureTextColors();
    }

    private void captureTextColors() {
        originalTextColors = getTextColors();
    }

    public boolean getValid() {
        return this.valid;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // With no validator, neither valid nor the text color is touched.
        if (validator != null) {
            boolean b = validator.invoke(String.valueOf(text));

            valid = b;

            if (!b) {
                setTextColor(Color.RED);
            } else {
                setTextColor(originalTextColors);
            }
        }
    }

    /**
     * 设置校验方法
     *
     * @param validator 校验方法（返回 true=有效，否则无效）
     */
    public void setValidator(Function1<? super String, Boolean> validator) {
        this.validator = validator;
    }

    public Function1<? super String, Boolean> getValidator() {
        return validator;
    }
}
