package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.DrawerPopupView;

import app.geo.CoordTransform;
import res.IdRes;
import res.LayoutRes;
import ui.ContextUtilsKt;
import ui.FormatUtils;

/**
 * Popup for entering or nudging a coordinate. Changes are pushed live through onLatLngChange, and
 * an unconfirmed close restores the starting point.
 */
public final class LatLngPopup implements View.OnClickListener {
    private final double initialLat;
    private final double initialLng;
    private final Double initialAlt;
    private ua.l_2<ja.n_2> onDismiss;
    private double currentLat;
    private double currentLng;
    private final CoordTransform.PixelProjector converter;
    private BasePopupView popupView;
    private EditText latInput;
    private EditText lngInput;
    private EditText altInput;
    private ua.i_2<? super Double, ? super Double, ? super Double, ja.n_2> onLatLngChange;
    private ua.l_2<ja.n_2> onConfirm;
    private boolean confirmed;

    public LatLngPopup(double initialLat, double initialLng, Double initialAlt) {
        this.initialLat = initialLat;
        this.initialLng = initialLng;
        this.initialAlt = initialAlt;
        // The projector is anchored at the initial point, so currentLat and currentLng are offsets
        // from it rather than degrees.
        this.converter = new CoordTransform.PixelProjector(initialLat, initialLng);
    }

    public final void showPopup(Context context) {
        if (ContextUtilsKt.isLandscape(context)) {
            popupView = new HorzPanel(context);
            new o7.ba_2.l_2(context)
                    .this_(q7.v_2.Right)
                    .goto_(Boolean.FALSE)
                    .case_(popupView)
                    .d();
        } else {
            popupView = new VertPanel(context);
            new o7.ba_2.l_2(context)
                    .goto_(Boolean.FALSE)
                    .case_(popupView)
                    .d();
        }
    }

    private final void setupViews(View view) {
        view.findViewById(IdRes.btnCancel).setOnClickListener(this);
        view.findViewById(IdRes.btnOK).setOnClickListener(this);
        view.findViewById(IdRes.btnConfirm).setOnClickListener(this);
        view.findViewById(IdRes.btnIncX).setOnClickListener(this);
        view.findViewById(IdRes.btnIncY).setOnClickListener(this);
        view.findViewById(IdRes.btnDecX).setOnClickListener(this);
        view.findViewById(IdRes.btnDecY).setOnClickListener(this);
        latInput = view.findViewById(IdRes.etLat);
        latInput.setText(FormatUtils.format(initialLat, 7));
        lngInput = view.findViewById(IdRes.etLng);
        lngInput.setText(FormatUtils.format(initialLng, 7));
        altInput = view.findViewById(IdRes.etAlt);
        // A missing altitude shows as 0.0, and every callback likewise reports 0 for it.
        altInput.setText(initialAlt==null?"0.0":FormatUtils.format(initialAlt,2));
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == IdRes.btnCancel) {
            if (onLatLngChange != null) {
                // Cancel reports the initial position. Confirmed stays false, so the dismiss
                // handler reports it a second time.
                onLatLngChange.for_(initialLat, initialLng, initialAlt==null?0:initialAlt);
            }
            popupView.throws_();
        } else if (v != null && v.getId() == IdRes.btnOK) {
            // Any unparsable field leaves the popup open and unconfirmed, and nothing is reported.
            try {
                double lat = FormatUtils.parseDouble(latInput.getText().toString());
                double lng = FormatUtils.parseDouble(lngInput.getText().toString());
                double alt = FormatUtils.parseDouble(altInput.getText().toString());
                if (onLatLngChange != null) {
                    onLatLngChange.for_(lat, lng, alt);
                }
                // Confirmed must be set before dismissing so that the dismiss handler does not
                // overwrite the entered values with the initial ones.
                confirmed = true;
                popupView.throws_();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (v != null && v.getId() == IdRes.btnIncX) {
            // Each press moves the offset by one unit from the anchor; X changes the longitude
            // offset and Y changes the latitude offset. The fields are recomputed from the
            // offsets, so text typed by hand is overwritten on the next nudge.
            currentLng += 1; updateCoordinates();
        } else if (v != null && v.getId() == IdRes.btnDecX) {
            currentLng -= 1; updateCoordinates();
        } else if (v != null && v.getId() == IdRes.btnIncY) {
            currentLat += 1; updateCoordinates();
        } else if (v != null && v.getId() == IdRes.btnDecY) {
            currentLat -= 1; updateCoordinates();
        } else if (v != null && v.getId() == IdRes.btnConfirm) {
            // This path reports no coordinates itself; the last live update from a nudge is what
            // stands.
            confirmed = true;
            if (onConfirm != null) onConfirm.invoke();
            popupView.throws_();
        }
    }

    // projects the current offsets around the initial point back to coordinates
    private void updateCoordinates() {
        CoordTransform.LatLng2 latLng = converter.toLatLng(currentLat, currentLng);
        latInput.setText(FormatUtils.format(latLng.lat, 7));
        lngInput.setText(FormatUtils.format(latLng.lng, 7));
        if (onLatLngChange != null) {
            // Nudges keep the initial altitude and ignore whatever is in the altitude field.
            onLatLngChange.for_(latLng.lat, latLng.lng, initialAlt==null?0:initialAlt);
        }
    }

    public final LatLngPopup setOnLatLngChange(ua.i_2<? super Double, ? super Double, ? super Double, ja.n_2> onLatLngChange) {
        this.onLatLngChange = onLatLngChange;
        return this;
    }

    public final LatLngPopup setOnConfirm(ua.l_2<ja.n_2> onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public final LatLngPopup setOnDismiss(ua.l_2<ja.n_2> onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    private final class HorzPanel extends DrawerPopupView {
        public HorzPanel(Context context) {
            super(context);
        }

        @Override protected int getImplLayoutId() {
            return LayoutRes.popup_latlng;
        }

        @Override protected void implements_() {
            LatLngPopup.this.setupViews(this);
        }

        @Override protected void instanceof_() {
            // without confirmation the initial position is reported back
            if (!confirmed) {
                if (onLatLngChange != null) {
                    onLatLngChange.for_(initialLat, initialLng, initialAlt==null?0:initialAlt);
                }
            }
            if (onDismiss != null) onDismiss.invoke();
        }
    }

    private final class VertPanel extends BottomPopupView {
        public VertPanel(Context context) {
            super(context);
        }

        @Override protected int getImplLayoutId() {
            return LayoutRes.popup_latlng;
        }

        @Override protected void implements_() {
            LatLngPopup.this.setupViews(this);
        }

        @Override protected void instanceof_() {
            // without confirmation the initial position is reported back
            if (!confirmed) {
                if (onLatLngChange != null) {
                    onLatLngChange.for_(initialLat, initialLng, initialAlt==null?0:initialAlt);
                }
            }
            if (onDismiss != null) onDismiss.invoke();
        }
    }
}
