/*
 * Shows the logged-in user's avatar, name and a QR code built from their user id and name. If no
 * user is logged in, onCreate returns early and the layout stays unfilled.
 */
package com.ixdenix.ags.view.activity.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdenix.ags.model.UserInfo;
import com.ixdenix.api.widget.CircleImageView;

import app.base.ToolbarBaseActivity;

import app.device.AgsExtKt;
import app.device.QrCodes;

import com.ixdenix.ags.R;
import app.resources2.UserSession;

public final class MineQrcodeActivity extends ToolbarBaseActivity {

    public MineQrcodeActivity() {
        super(R.layout.activity_mine_qrcode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        UserInfo userInfo = UserSession.INSTANCE.getUserInfo();
        if (userInfo == null) return;

        CircleImageView header = (CircleImageView) findViewById(R.id.header);
        AgsExtKt.loadImage(header, userInfo.getUserHeadUrl(), 0, 0);
        ((TextView) findViewById(R.id.title)).setText(userInfo.getUserName());
        showQrcode(userInfo.getUserId(), userInfo.getUserName());
    }

    /**
     * The bitmap is generated from the id and name on every call and set straight into the image
     * view.
     */
    private final void showQrcode(long userId, String userName) {
        ((ImageView) findViewById(R.id.qrcode))
            .setImageBitmap(QrCodes.createBitmapForPayload(userId, userName));
    }
}
