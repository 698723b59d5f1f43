/*
 * Hosts the measurement and no-fly-zone drawing screens in one fragment container tagged
 * "measure". The first fragment comes from the "mode" extra and is added only on a fresh launch,
 * since a recreated activity already has its fragments restored. Pressing back asks the tagged
 * fragment whether a measurement is unfinished. If the user then confirms leaving, the saved
 * measure points, boundary and obstacles are wiped before the normal back navigation runs.
 */
package com.ixdenix.ags.view.activity.blocks;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixdenix.ags.view.activity.MapVideoActivity;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.fragment.block.MeasureModeFragment;
import com.ixdenix.ags.view.fragment.block.NoFlyFragment;

import callback.MarkerListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.ixdenix.ags.R;

import settings.AppSettings;

public final class MeasureActivity extends MapVideoActivity {

    private String mode;
    private boolean firstLaunch;

    public MeasureActivity() {
        super(R.layout.activity_block_map, true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyStatusBarPadding();
        setLightStatusBar(true);

        this.mode = getIntent().getStringExtra("mode");
        // A null bundle means a fresh start rather than a recreation; onSetupExtra reads this flag
        // later.
        firstLaunch = (bundle == null);
    }

    @Override
    public void onSetupExtra() {
        // This skips the replace after recreation, because the fragment manager has already
        // restored the "measure" fragment; replacing it would throw away its state.
        if (firstLaunch) {
            showInitialFragment();
        }
    }

    private void showInitialFragment() {
        Fragment fragment;
        if ("nofly".equals(this.mode)) {
            fragment = new NoFlyFragment();
        } else {
            fragment = new MeasureModeFragment();
        }
        replaceFragment(fragment, false);
    }

    /**
     * Every fragment goes under the same "measure" tag, so onBackPressed always finds the fragment
     * that was shown last. With addToBackStack set to true, back returns to the previous fragment
     * instead of leaving the activity.
     */
    public final void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "measure");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        MarkerListener checker = (MarkerListener) getSupportFragmentManager().findFragmentByTag("measure");
        // If no tagged fragment exists, or it reports nothing pending, back works normally and no
        // dialog is shown.
        if (checker == null || !checker.check()) {
            super.onBackPressed();
            return;
        }

        String string = getString(R.string.measure_not_finish);

        new TextDialog(this, string).setOnOk(new ConfirmLeaveAction()).show();
    }
    
    final class ConfirmLeaveAction extends Lambda implements Function0 {
        ConfirmLeaveAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }

        public final void run() {
            // drop the unfinished measurement before leaving
            AppSettings settings = new AppSettings(MeasureActivity.this);
            settings.setMeasurePoints(null);
            settings.setMeasureBoundary(null);
            settings.setMeasureObstacles(null);

            MeasureActivity.super.onBackPressed();
        }
    }
}
