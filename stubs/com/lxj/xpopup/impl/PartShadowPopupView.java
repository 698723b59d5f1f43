// Stand-in for XPopup: a popup that opens just below its anchor view (atView), over a shadow.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.TOP;
    }

    @Override
    protected int getContentTop() {
        if (popupInfo.atView == null) return 0;
        int[] anchor = new int[2];
        int[] root = new int[2];
        popupInfo.atView.getLocationInWindow(anchor);
        getRootView().getLocationInWindow(root);
        return anchor[1] - root[1] + popupInfo.atView.getHeight();
    }
}
