/*
 * Runs a screen on MapVideoActivity with the activity_flight_auto layout. It swaps fragments in
 * and out of one container and controls the back button. On a fresh start, onSetupExtra puts a
 * BlocksFragment in that container. After markWorkInProgress is called, a back press shows a
 * confirmation TextDialog, and the activity finishes only from that dialog's OK action.
 */
package com.ixdenix.ags.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixdenix.ags.R;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.fragment.work.BlocksFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FlightAutoActivity extends com.ixdenix.ags.view.activity.MapVideoActivity {

    /**
     * Set only by markWorkInProgress. While it is true, onBackPressed asks the user before leaving
     * instead of running the default back handling.
     */
    private boolean workInProgress;
    /**
     * Starts true in the constructor. onCreate then sets it to whether no saved state was passed,
     * so it is false after the activity is recreated.
     */
    private boolean firstCreate;

    public FlightAutoActivity() {
        super(R.layout.activity_flight_auto, true);
        firstCreate = true;
    }

    // Default-argument variant: bit 2 of the mask means toBackStack was not given and defaults to true
    public static void showFragmentDefault(FlightAutoActivity activity, Fragment fragment, boolean toBackStack, int mask, Object marker) {
        // Worked case: mask 2 with toBackStack false still passes true; mask 0 passes the given
        // flag unchanged.
        activity.showFragment(fragment, (mask & 2) != 0 ? true : toBackStack);
    }

    public final void showFragment(Fragment fragment, boolean toBackStack) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // replace removes whatever fragment is in fragment_container. Adding the swap to the back
        // stack lets back undo it and return to the previous fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment);
        if (toBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public final void markWorkInProgress() {
        workInProgress = true;
    }

    @Override
    public void onBackPressed() {
        // While work is in progress, back does not leave directly; the activity only finishes
        // through the action passed to setOnOk.
        if (workInProgress) {
            String message = getString(R.string.work_ask_leave);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.work_ask_leave)");
            new TextDialog(this, message).setOnOk(new LeaveConfirmAction()).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstCreate = null == savedInstanceState;
    }

    @Override
    public void onSetupExtra() {
        // Skipped after recreation because the fragment manager restores the previous container
        // content, and adding again would replace it with a fresh BlocksFragment. It is not put on
        // the back stack, so back from it leaves the activity.
        if (firstCreate) {
            showFragment(new BlocksFragment(), false);
        }
    }

    /**
     * No-argument function handed to the dialog. invoke finishes the outer activity and returns
     * Unit, as Function0 requires.
     */
    final class LeaveConfirmAction extends Lambda implements Function0 {
        LeaveConfirmAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            finishActivity();
            return Unit.INSTANCE;
        }

        public final void finishActivity() {
            FlightAutoActivity.this.finish();
        }
    }
}
