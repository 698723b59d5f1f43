package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.DrawerPopupView;

import app.geo.CoordTransform;
import ja.c_2;
import ja.i_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import res.IdRes;
import res.LayoutRes;
import ui.ContextUtilsKt;
import ui.FormatUtils;

/**
 * Offset editor that shows a drawer in landscape and a bottom sheet in portrait; every listener
 * gets a lat/lng delta from the center, never an absolute position.
 */
public final class NaviPopup implements View.OnClickListener {
    private final CoordTransform.PixelProjector rotationMatrix;
    private BasePopupView popupView;
    private double pointX;
    private double pointY;
    private final double cosAngle;
    private final double sinAngle;
    private final double centerX;
    private final double centerY;
    private EditText xInput;
    private EditText yInput;
    private Function2<? super Double, ? super Double, Unit> confirmListener;
    private Function2<? super Double, ? super Double, Unit> resetListener;
    private Function0<Unit> dismissListener;
    private boolean confirmed;

    public NaviPopup(double centerLat, double centerLng, float bearingDeg) {
        centerX = centerLat;
        centerY = centerLng;
        rotationMatrix = new CoordTransform.PixelProjector(centerLat, centerLng);
        // The angle is negated so the rotation in computeRotatedPoint turns local offsets against
        // the bearing.
        double rad = Math.toRadians(-bearingDeg);
        sinAngle = Math.sin(rad);
        cosAngle = Math.cos(rad);
    }

    /**
     * Creates a new panel on each call, replacing popupView; onClick and the close hooks use
     * whichever was shown last.
     */
    public void show(Context activity) {
        Intrinsics.checkNotNullParameter(activity, "context");
        if (ContextUtilsKt.isLandscape(activity)) {
            popupView = new HorzPanel(activity);
            new o7.ba_2.l_2(activity).this_(q7.v_2.Right).goto_(false).case_(popupView).d();
        } else {
            popupView = new VertPanel(activity);
            new o7.ba_2.l_2(activity).goto_(false).case_(popupView).d();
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
        Integer id = v == null ? null : v.getId();
        if (id == null || id != IdRes.cancel) {
            if (id == null || id != IdRes.confirm) {
                if (id == null || id != IdRes.option) {
                    // Each step button moves the offset by 0.3 along one axis
                    if (id == null || id != IdRes.y_plus) {
                        if (id == null || id != IdRes.x_plus) {
                            if (id == null || id != IdRes.y_minus) {
                                if (id == null || id != IdRes.x_minus) {
                                    return;
                                } else {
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
                    // Each step refreshes both fields and sends the rotated preview through the
                    // reset listener, not the confirm listener.
                    refreshInputs();
                    return;
                }
                // The option button only notifies the dismiss listener; it does not close the
                // popup itself.
                if (dismissListener != null) {
                    dismissListener.invoke();
                }
            } else {
                try {
                    pointX = FormatUtils.parse(xInput.getText().toString());
                    pointY = FormatUtils.parse(yInput.getText().toString());
                    c_2<Double, Double> point = computeRotatedPoint();
                    double offX = ((Number) point.do_()).doubleValue();
                    double offY = ((Number) point.if_()).doubleValue();
                    if (confirmListener != null) {
                        confirmListener.invoke(offX, offY);
                    }
                    // Set before dismissing so the panel's close hook sees a confirmed result and
                    // does not send the zero reset.
                    confirmed = true;
                    popupView.throws_();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Cancel sends a zero offset and closes; confirmed stays false, so the close hook
            // sends zero a second time.
            if (resetListener != null) {
                resetListener.invoke(0.0, 0.0);
            }
            popupView.throws_();
        }
    }

    // Rotates the local offset by the bearing and returns it as a lat/lng delta from the center
    private c_2<Double, Double> computeRotatedPoint() {
        // Standard 2D rotation by -bearing. Example: bearing 90 gives cos 0 and sin -1, so local
        // (0.3, 0) maps to (0, -0.3).
        double rx = pointX * cosAngle - pointY * sinAngle;
        double ry = pointX * sinAngle + pointY * cosAngle;
        CoordTransform.LatLng2 latLng = rotationMatrix.toLatLng(rx, ry);
        // The result is a difference from the center, so offset (0, 0) returns about (0, 0)
        // whatever the center is.
        return i_2.do_(latLng.lat - centerX, latLng.lng - centerY);
    }

    private void refreshInputs() {
        xInput.setText(FormatUtils.format(pointX, 1));
        yInput.setText(FormatUtils.format(pointY, 1));
        c_2<Double, Double> point = computeRotatedPoint();
        double dx = ((Number) point.do_()).doubleValue();
        double dy = ((Number) point.if_()).doubleValue();
        if (resetListener != null) {
            resetListener.invoke(dx, dy);
        }
    }

    /**
     * Fields start from the current offset, so a panel opened again shows the last stepped or
     * confirmed values.
     */
    private void initViews(View view) {
        view.findViewById(IdRes.cancel).setOnClickListener(this);
        view.findViewById(IdRes.confirm).setOnClickListener(this);
        view.findViewById(IdRes.option).setOnClickListener(this);
        view.findViewById(IdRes.y_plus).setOnClickListener(this);
        view.findViewById(IdRes.x_plus).setOnClickListener(this);
        view.findViewById(IdRes.y_minus).setOnClickListener(this);
        view.findViewById(IdRes.x_minus).setOnClickListener(this);
        EditText etX = view.findViewById(IdRes.etX);
        Intrinsics.checkNotNullExpressionValue(etX, "view.findViewById(R.id.etX)");
        xInput = etX;
        xInput.setText(FormatUtils.format(pointX, 1));
        EditText etY = view.findViewById(IdRes.etY);
        Intrinsics.checkNotNullExpressionValue(etY, "view.findViewById(R.id.etY)");
        yInput = etY;
        yInput.setText(FormatUtils.format(pointY, 1));
    }

    public NaviPopup setOnDismissListener(Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "l");
        dismissListener = listener;
        return this;
    }

    private final class HorzPanel extends DrawerPopupView {
        public HorzPanel(Context activity) {
            super(activity);
            Intrinsics.checkNotNullParameter(activity, "context");
        }

        @Override
        protected void implements_() {
            NaviPopup.this.initViews(this);
        }

        @Override
        protected int getImplLayoutId() {
            return LayoutRes.popup_navi;
        }

        // Closing without confirmation clears the previewed offset
        @Override
        protected void instanceof_() {
            if (!confirmed && resetListener != null) {
                resetListener.invoke(0.0, 0.0);
            }
        }
    }

    private final class VertPanel extends BottomPopupView {
        public VertPanel(Context activity) {
            super(activity);
            Intrinsics.checkNotNullParameter(activity, "context");
        }

        @Override
        protected void implements_() {
            NaviPopup.this.initViews(this);
        }

        @Override
        protected int getImplLayoutId() {
            return LayoutRes.popup_navi;
        }

        // Closing without confirmation clears the previewed offset
        @Override
        protected void instanceof_() {
            if (!confirmed && resetListener != null) {
                resetListener.invoke(0.0, 0.0);
            }
        }
    }
}
