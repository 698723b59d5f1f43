/*
 * Screen for handing a drone, identified by the extra_drone_id intent extra, to a flyer. The flyer
 * comes either from a scanned QR code, with no group, or from FlyerListActivity, whose result
 * carries a user id and a group id. Both paths end in assignDrone, which sends the request, shows
 * any error as a toast and closes the screen on success.
 */
package com.ixdenix.ags.view.activity.drones;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdenix.ags.ViewIds;
import com.ixdenix.ags.model.QrCodeModel;
import com.ixdenix.ags.repo.remote.TicketApi;
import com.ixdenix.ags.utils.AppUtils;
import com.ixdenix.ags.utils.QrCodeParser;
import com.ixdenix.ags.view.activity.BaseActivity2;
import com.ixdenix.ags2.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DistributeFlyerActivity extends BaseActivity2 {

    /**
     * Overwritten in onCreate by the intent extra, which may be null; assignDrone checks it with
     * TextUtils.isEmpty, which treats null and empty alike.
     */
    private String droneId = "";
    private HashMap viewCache;

    public DistributeFlyerActivity() {
        super(R.layout.activity_distribute_flyer);
    }

    private final void assignDrone(long userId, Long groupId) {
        // A user id of -1, the default used when the list result lacks one, or a missing drone id
        // skips the request and shows the assign_drone_fail message instead.
        if (-1L!=userId&&!TextUtils.isEmpty(droneId)) {
            // A group id of -1 means no group was chosen.
            addRequest(TicketApi.DroneApi.assignDrone(droneId, userId, groupId!=null&&-1L==groupId.longValue() ? null : groupId, error -> {
                if (error!=null) {
                    AppUtils.toast(this, error);
                } else {
                    finish();
                }
                return Unit.INSTANCE;
            }));
            return;
        }
        String string = getResources().getString(R.string.assign_drone_fail);
        AppUtils.toast(this, string);
    }

    public static final void assignDrone(DistributeFlyerActivity activity, long userId, Long groupId) {
        activity.assignDrone(userId, groupId);
    }

    /**
     * Looks a view up once and keeps it by id; a view that was not found is stored as null and so
     * is looked up again on the next call.
     */
    public View findChildView(int id) {
        if (this.viewCache==null) {
            this.viewCache = new HashMap();
        }
        View view;
        View cached = (View) this.viewCache.get(id);
        if (cached==null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cached;
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) this.findChildView(ViewIds.act_title)).setText(R.string.dis_flyer_title);
        String extraDroneId = this.getIntent().getStringExtra("extra_drone_id");
        this.droneId = extraDroneId;
        ((LinearLayout) this.findChildView(ViewIds.scan)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                DistributeFlyerActivity.this.scanQrCode(qrCode -> {
                    QrCodeModel.QrResult result = QrCodeParser.parse(qrCode);
                    // The -1 group is turned into a null group by assignDrone.
                    DistributeFlyerActivity.assignDrone(DistributeFlyerActivity.this, result.id, -1L);
                    return Unit.INSTANCE;
                });
            }
        });
        ((LinearLayout) this.findChildView(ViewIds.list)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Function1<Intent, Unit> callback = intent -> {
                    if (intent!=null) {
                        // A result without these extras falls back to -1, so a missing user stops
                        // in assignDrone and a missing group is sent as no group.
                        long userId = intent.getLongExtra("extra_user_id", -1L);
                        long groupId = intent.getLongExtra("extra_group_id", -1L);
                        DistributeFlyerActivity.assignDrone(DistributeFlyerActivity.this, userId, groupId);
                    }
                    return Unit.INSTANCE;
                };
                DistributeFlyerActivity.this.startActivityForCallback(FlyerListActivity.class, 1000, new Object[0], callback);
            }
        });
    }
}
