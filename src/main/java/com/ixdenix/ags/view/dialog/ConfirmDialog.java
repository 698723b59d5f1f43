/*
 * Shows a confirmation dialog with three summary lines (volume, flow and spray rate) before a job
 * starts. OK starts disabled and is enabled only while the agreement checkbox is checked. Pressing
 * OK closes the dialog and then runs the callback from setCallback; Cancel only closes it.
 */
package com.ixdenix.ags.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import kotlin.Unit;

import com.ixdenix.ags.R;

import settings.AppSettings;

import ui.FormatUtils;

import app.device.AgsExtKt;

import kotlin.jvm.functions.Function0;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Stays null until setCallback is called, and while null OK only closes the dialog.
     */
    private Function0<Unit> dismissCallback;
    /**
     * Chooses how the spray-rate line is built: 1 shows percent, and any other value formats level
     * with the saved unit type.
     */
    private final int mode;
    private final float volume;
    private final float flow;
    private final float level;
    private final float percent;

    public ConfirmDialog(Context ctx, int mode, float volume, float flow, float level, float percent) {
        super(ctx, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.mode = mode;
        this.volume = volume;
        this.flow = flow;
        this.level = level;
        this.percent = percent;
    }

    public final ConfirmDialog setCallback(Function0<Unit> l) {
        dismissCallback = l;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, so neither branch runs and the dialog stays open.
        Integer id = v == null ? null : v.getId();
        if (id != null && id == R.id.cancel) {
            dismiss();
        } else if (id != null && id == R.id.ok) {
            // The dialog is dismissed before the callback runs, so the callback finds it already
            // closed.
            dismiss();
            if (dismissCallback != null) {
                dismissCallback.invoke();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.cancel)).setOnClickListener(this);
        ((TextView) findViewById(R.id.ok)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_ability)).setText(getContext().getString(R.string.confirm_start_ability, FormatUtils.formatNumber(volume, 1)));
        ((TextView) findViewById(R.id.tv_pressureFlow)).setText(getContext().getString(R.string.confirm_start_pressureFlow, FormatUtils.formatNumber(flow, 1)));
        String level;
        if (mode == 1) {
            // Plain float concatenation with no rounding, e.g. percent 12.5 gives "12.5%".
            level = percent + "%";
        } else {
            Context context = getContext();
            int unit = new AppSettings(context).getSprayUnitType();
            // The local level shadows the field, so this.level is needed here. The formatter
            // chosen for the unit type builds the number, and sprayUnit appends the unit text.
            String o = (String) AgsExtKt.getSprayFormatter(unit).invoke(this.level);
            level = o + AgsExtKt.sprayUnit(getContext(), unit);
        }
        ((TextView) findViewById(R.id.tv_sprayRate)).setText(getContext().getString(R.string.confirm_start_sprayRate, level));

        ((TextView) findViewById(R.id.ok)).setEnabled(false);
        ((CheckBox) findViewById(R.id.agreeCheck)).setOnCheckedChangeListener(
                (button, isChecked) -> ((TextView) findViewById(R.id.ok)).setEnabled(isChecked));
    }
}
