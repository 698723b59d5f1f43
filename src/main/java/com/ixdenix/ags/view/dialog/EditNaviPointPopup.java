/*
 * Shows an editor for one navigation point's pump and height options, as a right-side drawer in
 * landscape or a bottom sheet in portrait. showPopup builds the panel, and the panel's onCreate
 * calls setupViews, which fills a list of five parameter items from PointSettings and registers
 * this object for button clicks and item changes. onParamChanged writes each change from the
 * adapter straight into the shared settings object, and toggling the point pump shows or hides the
 * pump-time item. OK hands that same object to onChange; both buttons close the panel, and the
 * panel's onDismiss runs the dismiss callback.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ixdenix.ags.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.DrawerPopupView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import ui.ContextUtilsKt;
import app.video.ParamAdapter;

public final class EditNaviPointPopup implements View.OnClickListener, ParamAdapter.ParamChangeListener {
    static {
        new Companion();
    }
    private final Context context;
    /**
     * Item ids 0 to 4 are also their positions in this array, which onParamChanged relies on when
     * it reaches params[4] from the id-3 case.
     */
    private ParamAdapter.ParamItem[] params;
    private ParamAdapter adapter;
    /**
     * May be null; then the items start from defaults, changes are not stored, and OK passes null
     * to onChange.
     */
    private final PointSettings settings;
    private Function0<Unit> onDismiss;
    private Function1<? super PointSettings, Unit> onChange;
    /**
     * Null until showPopup; the click handler assumes it is set, which holds because the buttons
     * exist only inside this panel.
     */
    private BasePopupView popup;

    public EditNaviPointPopup(Context context, PointSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Called from the panel's onCreate, so it runs once per shown panel; labels come from the
     * constructor's context, not the one given to showPopup.
     */
    private final void setupViews(View view) {
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        // Without settings the switches and height type start at 0, point height at 5 and pump
        // time at 5; the pump-time item starts shown only when settings exist with pump 1, the
        // same rule the id-3 case applies later.
        params = new ParamAdapter.ParamItem[]{
                new ParamAdapter.RadioParam(
                        0,
                        context.getString(R.string.param_dialog_navi_pump),
                        settings == null ? 0 : settings.getNaviPump(),
                        new int[]{0, 1},
                        context.getResources().getStringArray(R.array.param_switch),
                        false),
                new ParamAdapter.RadioParam(
                        1,
                        context.getString(R.string.param_dialog_point_height_type),
                        settings == null ? 0 : settings.getHeightType(),
                        new int[]{0, 1},
                        context.getResources().getStringArray(R.array.flyline_point_height_type),
                        false),
                new ParamAdapter.NumberParam(
                        2,
                        context.getString(R.string.param_dialog_point_height),
                        settings == null ? 5.0f : settings.getPointHeight(),
                        2.0f, 30.0f, 1.0f, 0, true, null),
                new ParamAdapter.RadioParam(
                        3,
                        context.getString(R.string.param_dialog_point_pump),
                        settings == null ? 0 : settings.getPump(),
                        new int[]{0, 1},
                        context.getResources().getStringArray(R.array.param_switch),
                        false),
                new ParamAdapter.NumberParam(
                        4,
                        context.getString(R.string.param_dialog_point_pump_time),
                        settings == null ? 5.0f : settings.getPumpTime(),
                        0.0f, 60.0f, 1.0f, 0,
                        settings != null && settings.getPump() == 1,
                        null),
        };
        adapter = new ParamAdapter(context, params);
        view.<ListView>findViewById(R.id.lsvParams).setAdapter(adapter);
        // From here on, every edit in the list reaches onParamChanged, keyed by the item's type
        // id.
        adapter.setListener(this);
    }

    @Override
    public void onParamChanged(ParamAdapter.ParamItem param) {
        // Values arrive as floats; switches, height type and pump time are truncated to int, so a
        // pump time of 12.0 is stored as 12, while point height keeps its fraction.
        switch (param.getType()) {
            case 0:
                if(settings!=null)
                    settings.setNaviPump((int) param.getValue());
                break;
            case 1:
                if(settings!=null)
                    settings.setHeightType((int) param.getValue());
                break;
            case 2:
                if(settings!=null)
                    settings.setPointHeight(param.getValue());
                break;
            case 3:
                if(settings!=null)
                    settings.setPump((int) param.getValue());
                // the pump time only applies while the pump is on
                params[4].setVisible((int) param.getValue() == 1);
                // Redraws the list so the pump-time item appears or disappears at once; its
                // visibility follows the switch even when settings is null.
                adapter.refresh();
                break;
            case 4:
                if(settings!=null)
                    settings.setPumpTime((int) param.getValue());
                break;
        }
    }

    /**
     * Each call builds a new panel and, through its onCreate, a new item list; neither variant
     * closes on an outside touch, so the buttons are the way out.
     */
    public final void showPopup(Context context) {
        if (ContextUtilsKt.isLandscape(context)) {
            popup = new HorzPanel(context);
            new XPopup.Builder(context)
                    .popupPosition(PopupPosition.Right)
                    .dismissOnTouchOutside(Boolean.FALSE)
                    .asCustom(popup).show();
        } else {
            popup = new VertPanel(context);
            new XPopup.Builder(context)
                    .dismissOnTouchOutside(Boolean.FALSE)
                    .asCustom(popup).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without calling onChange.
        if (v!=null && v.getId() == R.id.btnCancel) {
            popup.dismiss();
        } else if (v!=null && v.getId() == R.id.btnOK) {
            // settings was already edited in place by onParamChanged; OK only passes it to the
            // callback before closing.
            if (onChange != null) onChange.invoke(settings);
            popup.dismiss();
        }
    }

    public final EditNaviPointPopup setOnDismiss(Function0<Unit> onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public final EditNaviPointPopup setOnChange(Function1<? super PointSettings, Unit> onChange) {
        this.onChange = onChange;
        return this;
    }

    /**
     * Mutable holder the popup edits in place; the switch fields and height type take 0 or 1, the
     * values the radio items offer.
     */
    public static final class PointSettings {
        private int naviPump;
        private float pointHeight;
        private int pump;
        private int pumpTime;
        private int heightType;

        public PointSettings(int naviPump, float pointHeight, int pump, int pumpTime, int heightType) {
            this.naviPump = naviPump;
            this.pointHeight = pointHeight;
            this.pump = pump;
            this.pumpTime = pumpTime;
            this.heightType = heightType;
        }

        public final int getPump() {
            return pump;
        }

        public final void setPump(int pump) {
            this.pump = pump;
        }

        public final int getNaviPump() {
            return naviPump;
        }

        public final void setNaviPump(int naviPump) {
            this.naviPump = naviPump;
        }

        public final float getPointHeight() {
            return pointHeight;
        }

        public final void setPointHeight(float pointHeight) {
            this.pointHeight = pointHeight;
        }

        public final int getHeightType() {
            return heightType;
        }

        public final void setHeightType(int heightType) {
            this.heightType = heightType;
        }

        public final int getPumpTime() {
            return pumpTime;
        }

        public final void setPumpTime(int pumpTime) {
            this.pumpTime = pumpTime;
        }
    }

    /**
     * Landscape variant; the portrait one below uses the same layout, setup and dismiss handling.
     */
    private final class HorzPanel extends DrawerPopupView {
        public HorzPanel(Context context) {
            super(context);
        }

        @Override protected int getImplLayoutId() {
            return R.layout.popup_edit_navi_point;
        }

        @Override protected void onCreate() {
            EditNaviPointPopup.this.setupViews(this);
        }

        /**
         * Runs after OK and Cancel alike, since both end in dismiss.
         */
        @Override protected void onDismiss() {
            if (onDismiss != null) onDismiss.invoke();
        }
    }

    private final class VertPanel extends BottomPopupView {
        public VertPanel(Context context) {
            super(context);
        }

        @Override protected int getImplLayoutId() {
            return R.layout.popup_edit_navi_point;
        }

        @Override protected void onCreate() {
            EditNaviPointPopup.this.setupViews(this);
        }

        @Override protected void onDismiss() {
            if (onDismiss != null) onDismiss.invoke();
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
