/*
 * Shows one drone's detail and history in two swipeable tabs backed by a shared view model. The
 * drone id from the intent becomes the view model's keyword. Users whose authority string lacks
 * both "ALL" and "SBGL" also get a team filter set to their own user id. The titles, icons and
 * fragment lists share the same order: index 0 is detail, 1 is history. The screen opens on
 * history, and the detail is requested again each time the activity restarts.
 */
package com.ixdenix.ags.view.activity.drones;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixdenix.ags.view.fragment.drone.DroneDetailFragment;
import com.ixdenix.ags.view.fragment.drone.DroneHistoryFragment;

import java.util.List;

import adapter.FragmentTabAdapter;

import app.base.ToolbarBaseActivity;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import liang.lollipop.ltabview.LTabView;

import com.ixdenix.ags.R;
import app.resources2.UserSession;

import tabbuilder.TabBuilder;

import tabhelper.TabHelper;

import app.viewmodel.DroneDetailViewModel;

public final class DeviceDetailActivity extends ToolbarBaseActivity {

    private String droneId;
    private DroneDetailViewModel viewModel;

    public DeviceDetailActivity() {
        super(R.layout.activity_device_detail);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        this.droneId = getIntent().getStringExtra("extra_drone_id");
        // A missing extra becomes an empty string, so the keyword passed to the view model is
        // never null.
        if (this.droneId == null) this.droneId = "";

        super.onCreate(bundle);

        List titles = CollectionsKt.listOf(getString(R.string.drone_detail), getString(R.string.drone_history));
        List iconList = CollectionsKt.listOf(
            R.drawable.tab_drone_detail, R.drawable.tab_drone_history
        );
        List fragments = CollectionsKt.listOf(
            (Fragment) new DroneDetailFragment(),
            (Fragment) new DroneHistoryFragment()
        );

        viewModel = new ViewModelProvider(this)
            .get(DroneDetailViewModel.class);
        viewModel.setKeyword(droneId);

        // A missing user or a missing authority both become an empty string, so the contains
        // checks below never see null.
        String auth = UserSession.INSTANCE.getUserInfo() == null
            ? "" : UserSession.INSTANCE.getUserInfo().getUserAuth() == null
            ? "" : UserSession.INSTANCE.getUserInfo().getUserAuth();
        // The match is case-sensitive. For example, "SBGL,X" skips the filter and "sbgl" does not.
        // With no logged-in user, the filter is set to null.
        if (!(StringsKt.contains(auth, "ALL", false) || StringsKt.contains(auth, "SBGL", false))) {
            viewModel.setTeamId(UserSession.INSTANCE.getUserInfo() == null
                ? null
                : UserSession.INSTANCE.getUserInfo().getUserId());
        }

        int contentColor = ContextCompat.getColor(this, R.color.tab_normal);
        TabHelper tabHelper = TabHelper.INSTANCE;
        LTabView ltab = (LTabView) findViewById(R.id.tab);
        TabBuilder helper = tabHelper.setupTabs(
            ltab, titles, iconList, contentColor, -1
        );
        helper.setStyle(LTabView.Style.Center);
        helper.setupWithViewPager((ViewPager) findViewById(R.id.view_pager));

        // The pager is found again by id here. It is the same view that was linked to the tabs
        // above.
        ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), titles, fragments);
        view_pager.setAdapter(adapter);
        ((ViewPager) findViewById(R.id.view_pager)).setCurrentItem(1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This refreshes the detail whenever the user comes back to this activity from another
        // screen.
        viewModel.requestDroneDetail();
    }
}
