/*
 * Shows a QR code for one team, with the team's name as the title. The name and id are read from
 * the intent before super.onCreate. A missing name becomes an empty string and a missing id
 * becomes -1, and both go to QrCodes to build the bitmap.
 */
package com.ixdenix.ags.view.activity.team;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ToolbarBaseActivity;
import com.ixdenix.ags.R;
import app.device.QrCodes;

public final class TeamQrcodeActivity extends ToolbarBaseActivity {

    public TeamQrcodeActivity() {
        super(R.layout.qrcode_layout);
    }

    public final void showQrCode(long groupId, String name) {
        Bitmap bitmap = QrCodes.createTextQrBitmap(groupId, name);
        ((ImageView) findViewById(R.id.qrcodeImage)).setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String groupName = getIntent().getStringExtra("extra_group_name");
        if (groupName == null) {
            groupName = "";
        }
        long groupId = getIntent().getLongExtra("extra_group_id", -1L);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(groupName);
        showQrCode(groupId, groupName);
    }
}
