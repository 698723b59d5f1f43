/*
 * Lets the user set a position by typing latitude, longitude and altitude or by nudging the point
 * step by step, shown as a right-side drawer in landscape or a bottom sheet in portrait. The
 * panel's onCreate calls setupViews to wire the buttons and fill the fields; onClick then reports
 * values through onLatLngChange. Nudges keep x and y offsets around the initial point and turn
 * them back into coordinates with a projector built from that point. The confirmed flag decides
 * what dismissal does: unless OK or Confirm set it, closing reports the initial position again.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixdenix.ags.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.DrawerPopupView;
import com.lxj.xpopup.enums.PopupPosition;

import app.geo.CoordTransform;
import ui.ContextUtilsKt;
import ui.FormatUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class LatLngPopup implements View.OnClickListener {
    private final double initialLat;
    private final double initialLng;
    private final Double initialAlt;
    public Function0<Unit> onDismiss;
    /**
     * Offsets in the projector's x and y units from the initial point, starting at 0; the X
     * buttons move currentLng and the Y buttons move currentLat.
     */
    private double currentLat;
    private double currentLng;
    /**
     * Built around the initial point, so offset (0, 0) corresponds to it.
     */
    private final CoordTransform.PixelProjector converter;
    private BasePopupView popupView;
    private EditText latInput;
    private EditText lngInput;
    private EditText altInput;
    public Function3<? super Double, ? super Double, ? super Double, Unit> onLatLngChange;
    public Function0<Unit> onConfirm;
    /**
     * Set by OK and Confirm before dismissing, so the dismiss handlers don't report the initial
     * position over the chosen one.
     */
    private boolean confirmed;

    public LatLngPopup(double initialLat, double initialLng, Double initialAlt) {
        this.initialLat = initialLat;
        this.initialLng = initialLng;
        this.initialAlt = initialAlt;
        this.converter = new CoordTransform.PixelProjector(initialLat, initialLng);
    }

    public final void showPopup(Context context) {
        if (ContextUtilsKt.isLandscape(context)) {
            popupView = new HorzPanel(context);
            new XPopup.Builder(context)
                    .popupPosition(PopupPosition.Right)
                    .dismissOnTouchOutside(Boolean.FALSE)
                    .asCustom(popupView)
                    .show();
        } else {
            popupView = new VertPanel(context);
            new XPopup.Builder(context)
                    .dismissOnTouchOutside(Boolean.FALSE)
                    .asCustom(popupView)
                    .show();
        }
    }

    /**
     * Latitude and longitude show 7 decimals, altitude 2; a missing altitude shows as 0.0.
     */
    private final void setupViews(View view) {
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        view.findViewById(R.id.btnIncX).setOnClickListener(this);
        view.findViewById(R.id.btnIncY).setOnClickListener(this);
        view.findViewById(R.id.btnDecX).setOnClickListener(this);
        view.findViewById(R.id.btnDecY).setOnClickListener(this);
        latInput = view.findViewById(R.id.etLat);
        latInput.setText(FormatUtils.format(initialLat, 7));
        lngInput = view.findViewById(R.id.etLng);
        lngInput.setText(FormatUtils.format(initialLng, 7));
        altInput = view.findViewById(R.id.etAlt);
        altInput.setText(initialAlt==null?"0.0":FormatUtils.format(initialAlt,2));
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.btnCancel) {
            if (onLatLngChange != null) {
                // Reports the initial position with a missing altitude as 0; as confirmed stays
                // false, the dismiss handler then reports it once more.
                onLatLngChange.invoke(initialLat, initialLng, initialAlt==null?0:initialAlt);
            }
            popupView.dismiss();
        } else if (v != null && v.getId() == R.id.btnOK) {
            // If any field throws NumberFormatException while parsing, nothing is reported,
            // confirmed stays false and the popup stays open.
            try {
                double lat = FormatUtils.parseDouble(latInput.getText().toString());
                double lng = FormatUtils.parseDouble(lngInput.getText().toString());
                double alt = FormatUtils.parseDouble(altInput.getText().toString());
                if (onLatLngChange != null) {
                    onLatLngChange.invoke(lat, lng, alt);
                }
                confirmed = true;
                popupView.dismiss();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (v != null && v.getId() == R.id.btnIncX) {
            // Each tap moves one unit: two IncX taps give currentLng 2, and the fields then show
            // converter.toLatLng(2, 0).
            currentLng += 1; updateCoordinates();
        } else if (v != null && v.getId() == R.id.btnDecX) {
            currentLng -= 1; updateCoordinates();
        } else if (v != null && v.getId() == R.id.btnIncY) {
            currentLat += 1; updateCoordinates();
        } else if (v != null && v.getId() == R.id.btnDecY) {
            currentLat -= 1; updateCoordinates();
        } else if (v != null && v.getId() == R.id.btnConfirm) {
            // Reports no new values; the last nudge already did so in updateCoordinates, and typed
            // field contents are not read here.
            confirmed = true;
            if (onConfirm != null) onConfirm.invoke();
            popupView.dismiss();
        }
    }

    // projects the current offsets around the initial point back to coordinates
    private void updateCoordinates() {
        // Only the latitude and longitude fields are rewritten; the reported altitude is the
        // initial one, not whatever is typed in the altitude field.
        CoordTransform.LatLng2 latLng = converter.toLatLng(currentLng, currentLat);
        latInput.setText(FormatUtils.format(latLng.lat, 7));
        lngInput.setText(FormatUtils.format(latLng.lng, 7));
        if (onLatLngChange != null) {
            onLatLngChange.invoke(latLng.lat, latLng.lng, initialAlt==null?0:initialAlt);
        }
    }

    public final LatLngPopup setOnLatLngChange(Function3<? super Double, ? super Double, ? super Double, Unit> onLatLngChange) {
        this.onLatLngChange = onLatLngChange;
        return this;
    }

    public final LatLngPopup setOnConfirm(Function0<Unit> onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public final LatLngPopup setOnDismiss(Function0<Unit> onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    /**
     * Landscape variant; the portrait one below shares the layout and the dismiss handling.
     */
    private final class HorzPanel extends DrawerPopupView {
        public HorzPanel(Context context) {
            super(context);
        }

        @Override protected int getImplLayoutId() {
            return R.layout.popup_latlng;
        }

        @Override protected void onCreate() {
            LatLngPopup.this.setupViews(this);
        }

        @Override protected void onDismiss() {
            // without confirmation the initial position is reported back
            if (!confirmed) {
                if (onLatLngChange != null) {
                    onLatLngChange.invoke(initialLat, initialLng, initialAlt==null?0:initialAlt);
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
            return R.layout.popup_latlng;
        }

        @Override protected void onCreate() {
            LatLngPopup.this.setupViews(this);
        }

        @Override protected void onDismiss() {
            // without confirmation the initial position is reported back
            if (!confirmed) {
                if (onLatLngChange != null) {
                    onLatLngChange.invoke(initialLat, initialLng, initialAlt==null?0:initialAlt);
                }
            }
            if (onDismiss != null) onDismiss.invoke();
        }
    }
}
