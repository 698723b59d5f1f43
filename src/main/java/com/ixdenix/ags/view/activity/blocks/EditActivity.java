/*
 * Hosts the screen for editing or slicing a block on the map, choosing the fragment from the
 * intent extras. The "block" extra is JSON. It is parsed with Gson only to read the block type,
 * and the raw string is passed on to the fragment unchanged. Mode "edit" shows a block or track
 * editor; any other mode, or a missing one, shows the slicer. Back presses ask the shown fragment
 * whether work would be lost, and a confirmation dialog can still complete the normal back
 * navigation.
 */
package com.ixdenix.ags.view.activity.blocks;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixdenix.ags.model.Block;
import com.ixdenix.ags.view.activity.MapVideoActivity;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.fragment.block.BlockEditFragment;
import com.ixdenix.ags.view.fragment.block.BlockSliceFragment;
import com.ixdenix.ags.view.fragment.block.TrackEditFragment;

import callback.MarkerListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.ixdenix.ags.R;

public final class EditActivity extends MapVideoActivity {

    private MarkerListener contentFragment;

    public EditActivity() {
        super(R.layout.activity_block_map, false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyStatusBarPadding();
        setLightStatusBar(true);
    }

    @Override
    public void onSetupExtra() {
        showContentFragment();
    }

    private final void showContentFragment() {
        String stringExtra = getIntent().getStringExtra("block");
        // The block is parsed on every path, but its type is read only in edit mode. If the
        // "block" extra is missing, block is null, and the type check in edit mode fails.
        Block block = new Gson().fromJson(stringExtra, Block.class);

        Fragment fragment;
        if ("edit".equals(getIntent().getStringExtra("mode"))) {
            if (block.getBlockType() == Block.Companion.getTYPE_BLOCK()) {
                fragment = new BlockEditFragment();
            } else {
                fragment = new TrackEditFragment();
            }
        } else {
            fragment = new BlockSliceFragment();
        }
        // the shown fragment is asked before leaving whether its work is unsaved
        this.contentFragment = (MarkerListener) fragment;
        Bundle bundle = new Bundle();
        // The fragment gets the original JSON text rather than the parsed object, so it must parse
        // the block itself.
        bundle.putString("block", stringExtra);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // contentFragment is set only in showContentFragment, so this method relies on that having
        // run before back is pressed.
        MarkerListener checker = this.contentFragment;

        if (checker.check()) {
            String string = getString(R.string.edit_not_upload);

            new TextDialog(this, string).setOnOk(new ConfirmLeaveAction()).show();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Runs when the user confirms the dialog. It calls the base back handling directly so that the
     * unsaved-work check in onBackPressed is not repeated.
     */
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
            EditActivity.super.onBackPressed();
        }
    }
}
