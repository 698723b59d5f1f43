/*
 * Lets the user nudge a point offset along two local axes and turns it into a latitude/longitude
 * delta from a fixed center, rotated by a bearing that is fixed at construction. show() opens a
 * side drawer in landscape and a bottom sheet otherwise. Both panels inflate the same layout and
 * send their clicks back to this object through initViews. Step buttons preview the rotated delta
 * through the reset listener, confirm parses the text fields and sends the delta to the confirm
 * listener, and closing without confirming reports (0, 0) again. The offset and the confirmed flag
 * are shared by the outer object and whichever panel is showing.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixdenix.ags.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.DrawerPopupView;

import app.geo.CoordTransform;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import ui.ContextUtilsKt;
import ui.FormatUtils;

public final class NaviPopup implements View.OnClickListener {
    /**
     * Built from the center in the constructor. computeRotatedPoint uses it to turn a rotated
     * offset into an absolute lat/lng, then subtracts the center from the result.
     */
    private final CoordTransform.PixelProjector rotationMatrix;
    private BasePopupView popupView;
    /**
     * Offset along the panel's own axes. show() does not clear it, so a reopened panel starts from
     * the last value.
     */
    private double pointX;
    private double pointY;
    /**
     * The bearing is negated before sin/cos are taken, so the offset is rotated opposite to the
     * bearing; for a bearing of 90 degrees, sin is -1 and cos is about 0.
     */
    private final double cosAngle;
    private final double sinAngle;
    private final double centerX;
    private final double centerY;
    private EditText xInput;
    private EditText yInput;
    private Function2<? super Double, ? super Double, Unit> confirmListener;
    private Function2<? super Double, ? super Double, Unit> resetListener;
    private Function0<Unit> dismissListener;
    /**
     * Set only after a successful confirm; the panels' onDismiss reads it to decide whether to
     * clear the preview.
     */
    private boolean confirmed;

    public NaviPopup(double centerLat, double centerLng, float bearingDeg) {
        centerX = centerLat;
        centerY = centerLng;
        rotationMatrix = new CoordTransform.PixelProjector(centerLat, centerLng);
        double rad = Math.toRadians(-bearingDeg);
        sinAngle = Math.sin(rad);
        cosAngle = Math.cos(rad);
    }

    public void show(Context activity) {
        Intrinsics.checkNotNullParameter(activity, "context");
        // Cleared on every show so that a confirm from an earlier showing does not suppress the
        // reset when this showing is dismissed.
        confirmed = false;
        if (ContextUtilsKt.isLandscape(activity)) {
            popupView = new HorzPanel(activity);
            new XPopup.Builder(activity).popupPosition(PopupPosition.Right).dismissOnTouchOutside(Boolean.FALSE).asCustom(popupView).show();
        } else {
            popupView = new VertPanel(activity);
            new XPopup.Builder(activity).dismissOnTouchOutside(Boolean.FALSE).asCustom(popupView).show();
        }
    }

    public NaviPopup setOnResetListener(Function2<? super Double, ? super Double, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "l");
        resetListener = listener;
        return this;
    }

    public NaviPopup setOnConfirmListener(Function2<? super Double, ? super Double, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "l");
        confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which fails every match below and reaches the plain return.
        Integer id = v == null ? null : v.getId();
        if (id == null || id != R.id.cancel) {
            if (id == null || id != R.id.confirm) {
                if (id == null || id != R.id.option) {
                    // Each step button moves the offset by 0.3 along one axis
                    if (id == null || id != R.id.y_plus) {
                        if (id == null || id != R.id.x_plus) {
                            if (id == null || id != R.id.y_minus) {
                                if (id == null || id != R.id.x_minus) {
                                    return;
                                } else {
                                    // Steps change the stored offset, not the text, so a value
                                    // typed but not yet confirmed is overwritten when
                                    // refreshInputs rewrites both fields.
                                    pointX -= 0.3;
                                }
                            } else {
                                pointY -= 0.3;
                            }
                        } else {
                            pointX += 0.3;
                        }
                    } else {
                        pointY += 0.3;
                    }
                    refreshInputs();
                    return;
                }
                // The option button only notifies the dismiss listener; it does not close the
                // popup.
                if (dismissListener != null) {
                    dismissListener.invoke();
                }
            } else {
                // If the x text fails to parse, nothing changes. If only y fails, pointX already
                // holds the new value. In both cases the popup stays open and no listener is
                // called.
                try {
                    pointX = FormatUtils.parse(xInput.getText().toString());
                    pointY = FormatUtils.parse(yInput.getText().toString());
                    Pair<Double, Double> point = computeRotatedPoint();
                    double offX = ((Number) point.getFirst()).doubleValue();
                    double offY = ((Number) point.getSecond()).doubleValue();
                    if (confirmListener != null) {
                        confirmListener.invoke(offX, offY);
                    }
                    // Set before dismiss so that the panel's onDismiss sees it and skips the (0,
                    // 0) reset.
                    confirmed = true;
                    popupView.dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Cancel leaves confirmed false, so the panel's onDismiss reports (0, 0) once more
            // after this call.
            if (resetListener != null) {
                resetListener.invoke(0.0, 0.0);
            }
            popupView.dismiss();
        }
    }

    // Rotates the local offset by the bearing and returns it as a lat/lng delta from the center
    private Pair<Double, Double> computeRotatedPoint() {
        // Worked example at a bearing of 90 degrees: offset (0.3, 0) gives rx = 0.3*0 - 0*(-1) = 0
        // and ry = 0.3*(-1) + 0*0 = -0.3.
        double rx = pointX * cosAngle - pointY * sinAngle;
        double ry = pointX * sinAngle + pointY * cosAngle;
        CoordTransform.LatLng2 latLng = rotationMatrix.toLatLng(rx, ry);
        return TuplesKt.to(latLng.lat - centerX, latLng.lng - centerY);
    }

    private void refreshInputs() {
        // The fields are rounded to one decimal place for display only; pointX and pointY keep
        // their full values.
        xInput.setText(FormatUtils.format(pointX, 1));
        yInput.setText(FormatUtils.format(pointY, 1));
        Pair<Double, Double> point = computeRotatedPoint();
        double dx = ((Number) point.getFirst()).doubleValue();
        double dy = ((Number) point.getSecond()).doubleValue();
        // Here the reset listener carries the live preview, receiving the rotated delta rather
        // than zeros.
        if (resetListener != null) {
            resetListener.invoke(dx, dy);
        }
    }

    /**
     * Must run after the panel's layout is inflated, because xInput and yInput are set only here
     * and both onClick and refreshInputs dereference them.
     */
    private void initViews(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        view.findViewById(R.id.option).setOnClickListener(this);
        view.findViewById(R.id.y_plus).setOnClickListener(this);
        view.findViewById(R.id.x_plus).setOnClickListener(this);
        view.findViewById(R.id.y_minus).setOnClickListener(this);
        view.findViewById(R.id.x_minus).setOnClickListener(this);
        EditText etX = view.findViewById(R.id.etX);
        Intrinsics.checkNotNullExpressionValue(etX, "view.findViewById(R.id.etX)");
        xInput = etX;
        xInput.setText(FormatUtils.format(pointX, 1));
        EditText etY = view.findViewById(R.id.etY);
        Intrinsics.checkNotNullExpressionValue(etY, "view.findViewById(R.id.etY)");
        yInput = etY;
        yInput.setText(FormatUtils.format(pointY, 1));
    }

    public NaviPopup setOnDismissListener(Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "l");
        dismissListener = listener;
        return this;
    }

    /**
     * Used in landscape, where show() opens it from the right edge.
     */
    private final class HorzPanel extends DrawerPopupView {
        public HorzPanel(Context activity) {
            super(activity);
            Intrinsics.checkNotNullParameter(activity, "context");
        }

        @Override
        protected void onCreate() {
            NaviPopup.this.initViews(this);
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_navi;
        }

        // Closing without confirmation clears the previewed offset
        @Override
        protected void onDismiss() {
            if (!confirmed && resetListener != null) {
                resetListener.invoke(0.0, 0.0);
            }
        }
    }

    /**
     * Used in portrait as a bottom sheet, with the same layout and wiring as HorzPanel.
     */
    private final class VertPanel extends BottomPopupView {
        public VertPanel(Context activity) {
            super(activity);
            Intrinsics.checkNotNullParameter(activity, "context");
        }

        @Override
        protected void onCreate() {
            NaviPopup.this.initViews(this);
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_navi;
        }

        // Closing without confirmation clears the previewed offset
        @Override
        protected void onDismiss() {
            if (!confirmed && resetListener != null) {
                resetListener.invoke(0.0, 0.0);
            }
        }
    }
}
