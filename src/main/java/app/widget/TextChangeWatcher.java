/*
 * Shares one TextWatcher across several EditTexts and reports each finished edit to a callback,
 * passing the field's view id and its full new text.
 */
package app.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextChangeWatcher implements TextWatcher {
    private final Function2<? super Integer, ? super String, Unit> callback;
    private final EditText[] fields;

    public TextChangeWatcher(EditText[] list, Function2<? super Integer, ? super String, Unit> listener) {
        this.callback = listener;
        this.fields = list;
        for (EditText f : list) {
            f.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) return;
        // Find the field whose text buffer is the one that changed
        for (EditText f : fields) {
            // Reference comparison picks the source, because the Editable passed in is that
            // field's own buffer; for example, typing in the second of two fields calls back with
            // the second field's id.
            if (s == f.getText()) {
                callback.invoke(f.getId(), s.toString());
                break;
            }
        }
    }
}
