/*
 * Block-drawing screen for a no-fly zone. The view model caps the shape at four points, and
 * onAction checks that the drawn block is a quadrilateral before a dialog offers the inner or
 * outer no-fly choice.
 */
package com.ixdenix.ags.view.fragment.block;

import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.ixdenix.ags.model.Block;
import com.ixdenix.ags.view.dialog.SingleChoiceDialog;

import com.ixdenix.ags.R;

import app.viewmodel.MeasureBlockModel;

public final class NoFlyFragment extends BlockViewModelFragment {

    public NoFlyFragment() {
        super(false, false);
    }

    @Override
    public void onAction() {
        // Eight values means four points: a three-point block gives 6, so it only shows the
        // message and no dialog opens.
        Block block = createBlock("", 0, null, null);
        // 4 points, two coordinates each
        if(block.getBoundary()[0].length != 8) {
            showMessage("禁飞区只支持4边形");
            return;
        }
        new SingleChoiceDialog(requireContext(), "")
                .addItem("内部禁飞")
                .addItem("外部禁飞")
                .setItemListener(new NoFlyChoiceListener(block, this))
                .show();
    }

    @Override
    public MeasureBlockModel createViewModel() {
        MeasureBlockModel model = new ViewModelProvider(this).get(MeasureBlockModel.class);
        model.setMaxPoints(4);
        return model;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Hides the round and side image views of the shared layout.
        View v = getView();
        ((ImageView) (v == null ? null : v.findViewById(R.id.round))).setVisibility(View.GONE);
        View v1 = getView();
        ((ImageView) (v1 == null ? null : v1.findViewById(R.id.side))).setVisibility(View.GONE);
        setFlyState("nofly");
    }
}
