/*
 * Shows a popup where the user enters a one-based start and end number, then reports the chosen
 * range as zero-based values through the range listener. show picks a drawer from the right in
 * landscape or a bottom sheet otherwise, and both use the same layout. Each panel's onCreate calls
 * initViews, which wires both buttons to onClick and prefills the fields. show must run before any
 * click, because onClick dismisses through popupView. Either panel's onDismiss fires the dismiss
 * listener, whether the user cancelled or confirmed.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdenix.ags.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.DrawerPopupView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import ui.ContextUtilsKt;

public final class RemoveNaviPopup implements View.OnClickListener {

    /**
     * Zero selects paired numbering, where the default range starts on an even index and covers
     * two entries; any other value switches to separate start and end labels.
     */
    private final int mode;
    /**
     * Zero-based, and not final because initViews may round it down in mode 0.
     */
    private int startNumber;
    private EditText startNumberInput;
    private EditText endNumberInput;

    /**
     * Exclusive upper bound that the start value is checked against on confirm.
     */
    private final int maxNumber;

    private Function0<Unit> dismissListener;

    private Function2<? super Integer, ? super Integer, Unit> rangeListener;

    private BasePopupView popupView;

    public RemoveNaviPopup(int mode, int startNumber, int maxNumber) {
        this.mode = mode;
        this.startNumber = startNumber;
        this.maxNumber = maxNumber;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);

        if (mode == 0) {
            // 模式0下起始序号向下取偶数
            if (startNumber % 2 == 1) {
                startNumber--;
            }
        } else {
            ((TextView) view.findViewById(R.id.tvStartLabel)).setText(view.getContext().getString(R.string.labelStart));
            ((TextView) view.findViewById(R.id.tvEndLabel)).setText(view.getContext().getString(R.string.labelEnd));
        }

        startNumberInput = view.findViewById(R.id.etNumber);
        endNumberInput = view.findViewById(R.id.etNumber2);

        // Fields show one-based numbers. In mode 0 a startNumber of 5 is first rounded to 4, so
        // the fields read 5 and 6; in other modes 5 gives 6 and 6.
        startNumberInput.setText(String.valueOf(startNumber + 1));
        int endValue = startNumber + (mode == 0 ? 2 : 1);
        endNumberInput.setText(String.valueOf(endValue));
    }

    public RemoveNaviPopup setDismissListener(Function0<Unit> l) {
        this.dismissListener = l;
        return this;
    }

    public void show(Context context) {
        boolean landscape = ContextUtilsKt.isLandscape(context);
        if (landscape) {
            // Landscape shows the panel as a drawer sliding in from the right. Both branches turn
            // off dismissal on outside touch, so a tap outside does not close the popup.
            popupView = new HorzPanel(context);
            new XPopup.Builder(context)
                .popupPosition(PopupPosition.Right)
                .dismissOnTouchOutside(Boolean.FALSE)
                .asCustom(popupView).show();
        } else {
            popupView = new VertPanel(context);
            new XPopup.Builder(context)
                .dismissOnTouchOutside(Boolean.FALSE)
                .asCustom(popupView).show();
        }
    }

    public RemoveNaviPopup setRangeListener(Function2<? super Integer, ? super Integer, Unit> l) {
        this.rangeListener = l;
        return this;
    }

    @Override
    public void onClick(View v) {
        Integer id = v == null ? null : v.getId();

        // Cancel closes the popup without calling the range listener.
        if (id != null && id == R.id.btnCancel) {
            popupView.dismiss();
        } else if (id != null && id == R.id.btnConfirm) {
            try {
                // Both fields are converted back to zero-based. An empty or non-numeric field
                // throws NumberFormatException, which is printed and leaves the popup open.
                int startValue = Integer.parseInt(this.startNumberInput.getText().toString()) - 1;
                int endValue = Integer.parseInt(this.endNumberInput.getText().toString()) - 1;

                // An out-of-range start, or a start after the end, returns silently and keeps the
                // popup open. For example, with maxNumber 10, entering 11 gives startValue 10 and
                // is rejected.
                if (startValue < 0 || startValue >= maxNumber || startValue > endValue) {
                    return;
                }

                if (rangeListener != null) {
                    rangeListener.invoke(startValue, endValue);
                }

                popupView.dismiss();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private final class HorzPanel extends DrawerPopupView {

        public HorzPanel(Context context) {
            super(context);
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_remove_navi;
        }

        @Override
        protected void onCreate() {
            // After the shared setup, the landscape panel also sets its hint text to the end
            // label.
            initViews(this);

            ((TextView) findViewById(R.id.tvHint)).setText(getContext().getString(R.string.labelEnd));
        }

        @Override
        protected void onDismiss() {
            if (dismissListener != null) {
                dismissListener.invoke();
            }
        }
    }

    private final class VertPanel extends BottomPopupView {

        public VertPanel(Context context) {
            super(context);
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_remove_navi;
        }

        @Override
        protected void onCreate() {
            initViews(this);
        }

        @Override
        protected void onDismiss() {
            if (dismissListener != null) {
                dismissListener.invoke();
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
