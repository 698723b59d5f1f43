/*
 * Shows a settings screen as pages of icon tiles in a ViewPager2, with the chosen entry's fragment
 * in a content area below. There are two item lists, a main list and an advanced list; selecting
 * id 20 switches to the advanced list, and Back returns to the main one. A retained view model
 * holds the selected id, and AppSettings stores the last choice for each list. Live data from
 * AppModel toggles the battery and engine tiles and picks fragment variants. A one-time dialog
 * asks the user to update when reported versions fall below the session's minimums.
 */
package com.ixdenix.ags.view.activity;

import com.ixdenix.ags.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.resources2.UserSession;

import app.base.ToolbarBaseActivity;

import com.ixdenix.ags.model.UserInfo;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.fragment.settings.AgricultureFragment;
import com.ixdenix.ags.view.fragment.settings.AlgorithmFragment;
import com.ixdenix.ags.view.fragment.settings.BatteryFragment;
import com.ixdenix.ags.view.fragment.settings.CalibAdvFragment;
import com.ixdenix.ags.view.fragment.settings.CalibFragment;
import com.ixdenix.ags.view.fragment.settings.ChannelFragment;
import com.ixdenix.ags.view.fragment.settings.DebugFragment;
import com.ixdenix.ags.view.fragment.settings.DroneTypeFragment;
import com.ixdenix.ags.view.fragment.settings.EcuFragment;
import com.ixdenix.ags.view.fragment.settings.EngineFragment;
import com.ixdenix.ags.view.fragment.settings.FlyFragment;
import com.ixdenix.ags.view.fragment.settings.InstallFragment;
import com.ixdenix.ags.view.fragment.settings.LocatorFragment;
import com.ixdenix.ags.view.fragment.settings.LogFragment;
import com.ixdenix.ags.view.fragment.settings.ModelFragment;
import com.ixdenix.ags.view.fragment.settings.Motor3Fragment;
import com.ixdenix.ags.view.fragment.settings.MotorFragment;
import com.ixdenix.ags.view.fragment.settings.OthersFragment;
import com.ixdenix.ags.view.fragment.settings.PhoneControllerFragment;
import com.ixdenix.ags.view.fragment.settings.PidFragment;
import com.ixdenix.ags.view.fragment.settings.PumpFragment;
import com.ixdenix.ags.view.fragment.settings.RcControllerFragment;
import com.ixdenix.ags.view.fragment.settings.RtkStationFragment;
import com.ixdenix.ags.view.fragment.settings.SeedFragment;
import com.ixdenix.ags.view.fragment.settings.VersionFragment;
import com.ixdenix.api.widget.SimpleIndicator;

import callback.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import app.link.AppConfig;

import settings.AppSettings;

import ui.ContextUtilsKt;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import device.protocol.Batch;
import device.protocol.ImuData;
import device.protocol.Range;
import device.protocol.SampleBatch;
import device.protocol.VersionRecord;

public final class SettingActivity extends ToolbarBaseActivity {
    /**
     * Order matters: indices 12 and 13 are the battery and engine tiles toggled by the IMU
     * observer, and the last element is the advanced entry hidden in onCreate.
     */
    private final List<SettingItem> mainItems;
    /**
     * Ids 100 to 108; any id above 20 makes SettingViewModel.isAdvanced() true, which is how the
     * screen knows this list is active.
     */
    private final List<SettingItem> extraItems;

    private SettingAdapter adapter;
    private SettingViewModel viewModel;
    private AppSettings settings;

    /**
     * Tiles per page. The constructor sets 4, and onCreate replaces it with 4 in landscape or 5 in
     * portrait. Paging, slicing and row building all read this field.
     */
    private int columnCount;
    /**
     * Set once any sample batch arrives; from then on the motor entry opens Motor3Fragment. It
     * only affects fragments created after it changes.
     */
    private boolean hasM3;
    /**
     * Set once any range reading arrives; from then on the agriculture entry opens SeedFragment.
     */
    private boolean hasSeed;
    /**
     * 0 until a batch arrives, then 1, which makes the engine entry open EcuFragment instead of
     * EngineFragment.
     */
    private int engineType;
    /**
     * Last satellite count acted on. It starts at 0, so a first reading of 0 changes no tile
     * visibility.
     */
    private int lastSat;

    static {
        // Creates a DefaultsMarker and discards it; that class has no state.
        new DefaultsMarker(null);
    }

    public SettingActivity() {
        super(R.layout.activity_setting);
        mainItems = CollectionsKt.listOf(new SettingItem[]{
                new SettingItem(R.drawable.ic_setting_controller, R.string.setting_controller, 0, true),
                new SettingItem(R.drawable.ic_setting_channel, R.string.setting_channel, 1, true),
                new SettingItem(R.drawable.ic_setting_motor, R.string.setting_motor, 2, true),
                new SettingItem(R.drawable.ic_setting_agriculture, R.string.setting_agriculture, 3, true),
                new SettingItem(R.drawable.ic_setting_fly, R.string.setting_fly, 4, true),
                new SettingItem(R.drawable.ic_setting_calib, R.string.setting_calib, 5, true),
                new SettingItem(R.drawable.ic_setting_rtk, R.string.setting_rtk, 6, true),
                new SettingItem(R.drawable.ic_setting_log, R.string.setting_log, 7, true),
                new SettingItem(R.drawable.ic_setting_version, R.string.setting_version, 8, true),
                new SettingItem(R.drawable.ic_setting_debug, R.string.setting_debug, 9, true),
                new SettingItem(R.drawable.ic_setting_locator, R.string.setting_locator, 10, true),
                new SettingItem(R.drawable.ic_setting_pump, R.string.setting_pump, 11, true),
                // Battery and engine entries are shown once the drone reports its power type
                new SettingItem(R.drawable.ic_setting_battery, R.string.setting_battery, 12, false),
                new SettingItem(R.drawable.ic_setting_engine, R.string.setting_engine, 13, false),
                new SettingItem(R.drawable.ic_setting_drone_type, R.string.setting_drone_type, 14,
                        UserSession.INSTANCE.isDroneTypeInMain()),
                new SettingItem(R.drawable.ic_setting_others, R.string.setting_others, 15, true),
                // Id 20 switches to the advanced list
                new SettingItem(R.drawable.ic_setting_advanced, R.string.setting_advanced, 20, true)});
        extraItems = CollectionsKt.listOf(new SettingItem[]{
                new SettingItem(R.drawable.ic_setting_drone_type, R.string.setting_model, 100, true),
                new SettingItem(R.drawable.ic_setting_algorithm, R.string.setting_algorithm, 101, true),
                new SettingItem(R.drawable.ic_setting_install, R.string.setting_install, 102, true),
                new SettingItem(R.drawable.ic_setting_pid, R.string.setting_pid, 103, true),
                new SettingItem(R.drawable.ic_setting_locator, R.string.setting_drone_type, 104,
                        !UserSession.INSTANCE.isDroneTypeInMain()),
                new SettingItem(R.drawable.ic_setting_calib, R.string.setting_calib, 105, true),
                new SettingItem(R.drawable.ic_setting_fly, R.string.setting_fly, 106, false),
                new SettingItem(R.drawable.ic_setting_calib, R.string.setting_calib, 107, false),
                new SettingItem(R.drawable.ic_setting_pump, R.string.setting_pump, 108, false)});
        // Provisional value; onCreate sets the real column count before the adapter or pager uses
        // it.
        columnCount = 4;
    }

    public final List<SettingItem> getMainItems() {
        return mainItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.setting_title);

        UserInfo user = UserSession.INSTANCE.getUserInfo();
        // Without a user, or without the right to tune advanced parameters, the advanced tile (the
        // last main item) is hidden, so id 20 cannot be chosen.
        if (user == null || !user.canTuneAdvParam()) {
            CollectionsKt.last(mainItems).setVisible(false);
        }

        columnCount = ContextUtilsKt.isLandscape(this) ? 4 : 5;
        settings = new AppSettings(this);
        adapter = new SettingAdapter(this);
        ViewPager2 pager = findViewById(R.id.setting_pager);
        pager.setAdapter(adapter);
        // Keeps the page indicator in step with the pager. During a drag, the fractional progress
        // moves smoothly, e.g. page 1 with offset 0.5 gives 1.5.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                SimpleIndicator indicator = findViewById(R.id.setting_indicator);
                indicator.setProgress(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                SimpleIndicator indicator = findViewById(R.id.setting_indicator);
                indicator.setProgress((float) position + positionOffset);
            }
        });

        // The view model survives configuration changes. Its selected id is -1 only on a first
        // start, and that is when the default fragment is shown right away.
        viewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        boolean useExtra = viewModel.isAdvanced();
        // Reopens whichever list was active before a recreation. The fragment is shown immediately
        // only when nothing has been selected yet.
        refreshItems(useExtra, viewModel.getSelectedId() < 0);

        AppModel model = AppModel.INSTANCE;
        model.getImuData().observe(this, (ImuData imu) -> {
            // Visibility is recomputed only when the count changes. A count of 1 shows the battery
            // tile, 2 shows the engine tile, and any other value hides both.
            if (lastSat != imu.satelliteCount) {
                lastSat = imu.satelliteCount;
                mainItems.get(12).setVisible(imu.satelliteCount == 1);
                mainItems.get(13).setVisible(imu.satelliteCount == 2);
                if (!viewModel.isAdvanced()) {
                    // Rebuilds the pages only while the main list is shown, since the advanced
                    // list has no tiles that depend on this value.
                    updatePager(viewModel.getSelectedId(), filterVisible(mainItems));
                }
            }
        });
        model.getSampleLive().observe(this, (SampleBatch sample) -> hasM3 = true);
        model.getRangeLive().observe(this, (Range range) -> hasSeed = true);
        model.getBatchLive().observe(this, (Batch batch) -> engineType = 1);
        // Checks reported versions against the session's minimums and shows the dialog at most
        // once per session. Every outdated part adds its label to check.
        model.getVersionLive().observe(this, (VersionRecord version) -> {
            UserSession session = UserSession.INSTANCE;
            if (session.isVersionPrompted()) {
                return;
            }
            String check = "";
            // Modern boards compare the minor number to the new-board minimum and the patch number
            // to the altimeter minimum. Others compare the minor number to the controller minimum
            // and the last six digits of major to the print minimum.
            if (version.isModernVersion()) {
                if (session.getMinNewBoardVersion() > version.minor) {
                    check = check + getString(R.string.controller_version);
                }
                if (session.getMinAltiVersion() > version.patch) {
                    check = check + getString(R.string.alti_version);
                }
            } else {
                if (session.getMinControllerVersion() > version.minor) {
                    check = check + getString(R.string.controller_version);
                }
                // Keeps only the low six decimal digits; e.g. a major of 2001005 gives 1005.
                int one = version.major % 1000000;
                if (session.getMinPrintVersion() > one) {
                    check = check + getString(R.string.print_version);
                }
            }

            if (!StringsKt.isBlank(check)) {
                String message = getString(R.string.goto_version, check);
                new TextDialog(this, message, true).show();
                // Marked as prompted only when the dialog was shown, so a fully current report
                // lets later reports be checked again.
                session.setVersionPrompted(true);
            }
        });

        DroneObject drone = model.getDrone();
        if (drone != null) {
            // Asks the connected drone, if there is one, to read its versions; nothing is
            // requested when there is no drone.
            drone.readVersions();
        }
    }

    @Override
    public void onBackPressed() {
        // In the advanced list, Back returns to the main list and reshows its stored entry instead
        // of closing the activity.
        if (viewModel.isAdvanced()) {
            refreshItems(false, true);
            return;
        }
        super.onBackPressed();
    }

    private int pageCount(List<SettingItem> items, int columns) {
        // Ceiling division; e.g. 17 items at 5 columns gives (17 + 4) / 5 = 4 pages. An empty list
        // gives 0.
        return (items.size() + columns - 1) / columns;
    }

    private void onSettingSelected(int targetId) {
        // Id 20 opens the advanced list. It is never stored as the selected id itself;
        // showFragment then sets an advanced id.
        if (targetId == 20) {
            refreshItems(true, true);
        } else if (viewModel.getSelectedId() != targetId) {
            // isAdvanced() is read before showFragment changes the selected id, so the choice is
            // stored under the list the user clicked in.
            if (viewModel.isAdvanced()) {
                settings.setAdvancedItem(targetId);
            } else {
                settings.setMainItem(targetId);
            }
            showFragment(targetId);
        }

        // Redraws every tile so the selected state moves to the new entry.
        adapter.notifyDataSetChanged();
    }

    private void showFragment(int targetId) {
        // Set before the fragment is built, so isAdvanced() and the tiles' selected state reflect
        // the new choice from now on.
        viewModel.setSelectedId(targetId);
        BaseFragment fragment;
        switch (targetId) {
            case 0:
                fragment = AppConfig.INSTANCE.isPhoneController()
                        ? new PhoneControllerFragment()
                        : new RcControllerFragment();
                break;
            case 1:
                fragment = new ChannelFragment();
                break;
            case 2:
                // The hasM3, hasSeed and engineType flags choose the variant each time a fragment
                // is made; a flag set later changes only the next opening.
                fragment = hasM3 ? new Motor3Fragment() : new MotorFragment();
                break;
            case 3:
                fragment = hasSeed ? new SeedFragment() : new AgricultureFragment();
                break;
            case 4:
                fragment = new FlyFragment();
                break;
            case 5:
                fragment = new CalibFragment();
                break;
            case 6:
                fragment = new RtkStationFragment();
                break;
            case 7:
                fragment = new LogFragment();
                break;
            case 8:
                fragment = new VersionFragment();
                break;
            case 9:
                fragment = new DebugFragment();
                break;
            case 10:
                fragment = new LocatorFragment();
                break;
            case 11:
                fragment = new PumpFragment();
                break;
            case 12:
                fragment = new BatteryFragment();
                break;
            case 13:
                fragment = engineType == 0 ? new EngineFragment() : new EcuFragment();
                break;
            case 14:
                fragment = new DroneTypeFragment();
                break;
            case 15:
                fragment = new OthersFragment();
                break;
            case 100:
                fragment = new ModelFragment();
                break;
            case 101:
                fragment = new AlgorithmFragment();
                break;
            case 102:
                fragment = new InstallFragment();
                break;
            case 103:
                fragment = new PidFragment();
                break;
            case 104:
                fragment = new DroneTypeFragment();
                break;
            case 105:
                fragment = new CalibAdvFragment();
                break;
            case 106:
                fragment = new FlyFragment();
                break;
            case 107:
                fragment = new CalibFragment();
                break;
            case 108:
                fragment = new PumpFragment();
                break;
            default:
                // Any id not listed, including 20, falls back to AlgorithmFragment.
                fragment = new AlgorithmFragment();
                break;
        }

        // Each selection replaces whatever fragment is in the content area.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_content, fragment)
                .commit();
    }

    private void refreshItems(boolean useExtra, boolean showDefaultSelected) {
        // Hidden items are dropped, so positions in this list can differ from indices in
        // mainItems.
        List<SettingItem> items = filterVisible(useExtra ? extraItems : mainItems);
        // The last entry stored for the chosen list; if it is not among the visible items,
        // resolveSelection replaces it with the first visible one.
        int targetId = useExtra ? settings.getAdvancedItem() : settings.getMainItem();
        updatePager(targetId, items);

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(useExtra ? R.string.setting_advanced_title : R.string.setting_title);

        // When this is false, the fragment is shown only through updatePager's delayed step, and
        // only if the resolved id differs from the current selection.
        if (showDefaultSelected) {
            showFragment(targetId);
        }
    }

    private void updatePager(int targetId, List<SettingItem> items) {
        Pair<Integer, Integer> result = resolveSelection(targetId, items);
        int selectedIndex = result.component1().intValue();
        int resolvedId = result.component2().intValue();

        // Integer division puts the selection on its page; e.g. index 9 with 4 columns gives page
        // 2.
        int pageIndex = selectedIndex / columnCount;
        SimpleIndicator indicator = findViewById(R.id.setting_indicator);
        indicator.setCount(pageCount(items, columnCount));
        indicator.setProgress((float) pageIndex);

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // The page switch and any fallback fragment run 200 ms later on the main thread. By then
        // refreshItems has already called showFragment for the stored id, so the fragment is shown
        // again only when the id had to be resolved to a different one.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            ViewPager2 pager = findViewById(R.id.setting_pager);
            pager.setCurrentItem(pageIndex, true);
            if (resolvedId != viewModel.getSelectedId()) {
                showFragment(resolvedId);
            }
        }, 200);
    }

    // Falls back to the first item (and stores it) when the target id is not in the list
    private Pair<Integer, Integer> resolveSelection(int targetId, List<SettingItem> items) {
        // Linear search for the target id; if it is not found, the index ends equal to
        // items.size().
        int selectedIndex = 0;
        for (SettingItem item : items) {
            if (targetId == item.getId()) {
                break;
            }

            selectedIndex++;
        }

        // When the target is absent, the first item is used and stored for the current list. This
        // assumes items is non-empty, since get(0) needs at least one element.
        if (selectedIndex == items.size()) {
            selectedIndex = 0;
            targetId = items.get(0).getId();
            if (viewModel.isAdvanced()) {
                settings.setAdvancedItem(targetId);
            } else {
                settings.setMainItem(targetId);
            }
        }

        return TuplesKt.to(Integer.valueOf(selectedIndex), Integer.valueOf(targetId));
    }

    private List<SettingItem> sliceItems(List<SettingItem> items, int offset, int count) {
        List<SettingItem> slice = new ArrayList<>();
        int index = offset;
        // Takes up to count items from offset and stops at the end of the list; e.g. 17 items,
        // offset 15, count 5 gives 2 items.
        while (index < items.size() && slice.size() < count) {
            slice.add(items.get(index));
            index++;
        }

        return slice;
    }

    /**
     * Returns a new list in the original order holding only the items marked visible at the time
     * of the call.
     */
    private List<SettingItem> filterVisible(List<SettingItem> items) {
        List<SettingItem> visible = new ArrayList<>();
        for (SettingItem item : items) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }

        return visible;
    }

    /**
     * Holds the current selection across configuration changes; -1 means nothing has been selected
     * yet.
     */
    public static final class SettingViewModel extends ViewModel {
        private int selectedId = -1;

        public final int getSelectedId() {
            return selectedId;
        }

        public final void setSelectedId(int value) {
            selectedId = value;
        }

        // Ids above 20 belong to the advanced list
        public final boolean isAdvanced() {
            // -1 and the main ids 0 to 15 give false. Id 20 is never stored, so advanced mode
            // means an id from 100 up.
            return selectedId > 20;
        }
    }

    /**
     * One tile: icon and title resources, an id that picks the fragment, and a mutable visibility
     * read by filterVisible.
     */
    public static final class SettingItem {
        private final int id;
        private boolean visible;
        private final int iconRes;
        private final int titleRes;

        public SettingItem(int iconRes, int titleRes, int id, boolean visible) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.id = id;
            this.visible = visible;
        }

        public SettingItem(int iconRes, int titleRes, int id, boolean visible, int mask, DefaultConstructorMarker marker) {
            // When bit 8 of mask is set, the item is visible whatever value was passed; the marker
            // is ignored.
            this(iconRes, titleRes, id, (mask & 8) != 0 ? true : visible);
        }

        public final int getId() {
            return id;
        }

        public final boolean isVisible() {
            return visible;
        }

        public final void setVisible(boolean visible) {
            this.visible = visible;
        }

        public final int getIconRes() {
            return iconRes;
        }

        public final int getTitleRes() {
            return titleRes;
        }
    }

    public static final class DefaultsMarker {
        private DefaultsMarker() {
        }

        public DefaultsMarker(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Each pager page is one panel of columnCount tile slots, filled from the slice of visible
     * items for that page.
     */
    private final class SettingAdapter extends RecyclerView.Adapter<SettingHolder> {
        private final Context context;
        private List<SettingItem> items;

        public SettingAdapter(Context context) {
            this.context = context;
            this.items = CollectionsKt.emptyList();
        }

        public final void setItems(List<SettingItem> list) {
            items = list;
        }

        @Override
        public int getItemCount() {
            // One page per started group of columnCount items, using the same ceiling division as
            // the indicator.
            return pageCount(items, columnCount);
        }

        @Override
        public void onBindViewHolder(SettingHolder holder, int position) {
            // Page n shows items from n times columnCount onward; e.g. page 2 with 4 columns
            // starts at item 8.
            bindRow(holder.getPanel(), items, position * columnCount, columnCount);
        }

        @Override
        public SettingHolder onCreateViewHolder(ViewGroup parent, int position) {
            // Every holder gets exactly columnCount slots, which bindRow and the click wiring rely
            // on.
            LinearLayout row = createRow(columnCount);
            return new SettingHolder(row);
        }

        private LinearLayout createRow(int columns) {
            LinearLayout panel = new LinearLayout(context);
            panel.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            // In landscape the panel stacks the tiles vertically and centres them horizontally
            // (orientation 1, gravity 1); in portrait it lays them out horizontally.
            if (ContextUtilsKt.isLandscape(SettingActivity.this)) {
                panel.setOrientation(1);
                panel.setGravity(1);
            } else {
                panel.setOrientation(0);
            }

            int index = 0;
            if (columns > 0) {
                // Inflates with attachToRoot false and adds the view explicitly, so each tile
                // keeps its own layout params inside the panel.
                do {
                    View view = getLayoutInflater().inflate(R.layout.item_setting, panel, false);
                    panel.addView(view);
                    index++;
                } while (index < columns);
            }

            return panel;
        }

        private View bindRow(LinearLayout panel, List<SettingItem> items, int offset, int count) {
            List<SettingItem> slice = sliceItems(items, offset, count);
            // Visits all count slots, not just the slice, so leftover slots on a short last page
            // are cleared.
            if (count > 0) {
                int index = 0;
                while (true) {
                    View child = panel.getChildAt(index);
                    if (index >= slice.size()) {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so the tiles on
                        // the last page stay aligned with the other pages.
                        child.setVisibility(View.INVISIBLE);
                    } else {
                        child.setVisibility(View.VISIBLE);
                        ImageView icon = child.findViewById(R.id.item_icon);
                        TextView title = child.findViewById(R.id.item_title);
                        icon.setImageResource(slice.get(index).getIconRes());
                        title.setText(slice.get(index).getTitleRes());
                        // The view id becomes the item id; SettingHolder.onClick reads it back to
                        // know which entry was tapped.
                        child.setId(slice.get(index).getId());
                        // Highlights the tile whose id matches the current selection;
                        // onSettingSelected redraws all tiles after each change.
                        child.setSelected(viewModel.getSelectedId() == slice.get(index).getId());
                    }

                    index++;
                    if (index >= count) {
                        break;
                    }
                }
            }

            return panel;
        }
    }

    /**
     * Wraps one page panel and handles clicks for all of its tile slots.
     */
    private final class SettingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout panel;

        public SettingHolder(LinearLayout panel) {
            super(panel);
            this.panel = panel;
            int count = panel.getChildCount();
            if (count > 0) {
                int index = 0;

                while (true) {
                    // The listener is attached once per slot; rebinding changes only the slot's
                    // id, so the same listener serves whatever item the slot holds.
                    panel.getChildAt(index).setOnClickListener(this);

                    index++;
                    if (index >= count) {
                        break;
                    }
                }
            }
        }

        public final LinearLayout getPanel() {
            return panel;
        }

        @Override
        public void onClick(View view) {
            // A tap on the entry already selected does nothing. Id 20 is never the selected id, so
            // it always reaches onSettingSelected.
            if (view != null && view.getId() != viewModel.getSelectedId()) {
                onSettingSelected(view.getId());
            }
        }
    }
}
