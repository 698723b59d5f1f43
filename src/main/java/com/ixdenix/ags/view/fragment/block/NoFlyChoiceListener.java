/*
 * Handles the choice made in the no-fly dialog: if AppModel has a drone, it sends the block's
 * first boundary ring to it, then it always resets the fragment.
 */
package com.ixdenix.ags.view.fragment.block;

import com.ixdenix.ags.model.Block;

import kotlin.Unit;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class NoFlyChoiceListener extends Lambda implements Function2 {

    final Block block;

    final NoFlyFragment fragment;

    NoFlyChoiceListener(Block block, NoFlyFragment fragment) {
        super(2);
        this.block = block;
        this.fragment = fragment;
    }

    public final void onChoice(int newSelected, String $noName_1) {
        DroneObject drone = AppModel.getDrone();
        if (drone != null) {
            // Index 0 is the first dialog item, so choosing it passes true, and any other index
            // passes false.
            drone.uploadZone(block.getBoundary()[0], newSelected == 0);
        }
        fragment.reset();
    }

    @Override
    public Object invoke(Object index, Object text) {
        onChoice(((Number) index).intValue(), (String) text);
        return Unit.INSTANCE;
    }

}
