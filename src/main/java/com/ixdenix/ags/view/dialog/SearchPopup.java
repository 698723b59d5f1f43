/*
 * Keeps an optional drone id filter in a shadowed popup. onCreate prefills the text field from
 * droneId. The search and clear buttons update droneId, notify the confirm listener and then close
 * the popup. The listener runs before dismiss, so it already sees the new droneId.
 */
package com.ixdenix.ags.view.dialog;

import android.view.View;
import android.widget.EditText;

import com.ixdenix.ags.R;
import com.ixdenix.ags.view.activity.BaseActivity;

/**
 * Holds the drone id filter between openings. The text field is refilled from droneId each time
 * onCreate runs.
 */
public final class SearchPopup extends XPopUpKt.PartShadowPopupViewKt implements View.OnClickListener {

    private final BaseActivity activity;

    private String droneId;

    private kotlin.jvm.functions.Function0<kotlin.Unit> confirmListener;

    public SearchPopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_search;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);

        ((EditText) findViewById(R.id.etDroneId)).setText(droneId == null ? "" : droneId);
    }

    @Override
    public void onClick(View v) {
        Integer id = v == null ? null : v.getId();
        if (id != null && id == R.id.btnSearch) {
            String value = ((EditText) findViewById(R.id.etDroneId)).getText().toString();
            // When isBlank returns true for the text, droneId is null; otherwise it is the
            // typed text.
            droneId = kotlin.text.StringsKt.isBlank(value) ? null : value;

            // The confirm listener must be set before either button is pressed, because it is
            // invoked without a null check.
            confirmListener.invoke();

            dismiss();
        } else if (id != null && id == R.id.btnClear) {
            // Clear discards the filter without reading the text field.
            droneId = null;

            confirmListener.invoke();

            dismiss();
        }
    }

    public String getDroneId() {
        return this.droneId;
    }

    /**
     * A value set before the popup is shown is what onCreate puts into the field.
     */
    public void setDroneId(String value) {
        this.droneId = value;
    }

    public void setConfirmListener(kotlin.jvm.functions.Function0<kotlin.Unit> l) {
        this.confirmListener = l;
    }
}
