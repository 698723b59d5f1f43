/*
 * Activity that receives payment responses through the c_2 callbacks and shows a message for each
 * one. onCreate builds the api object from appId, calls its a method with appId, and passes the
 * launching intent to it with this activity as the c_2 listener. onNewIntent does the same for
 * each later intent, so api must already be set by onCreate.
 */
package com.ixdenix.ags.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixdenix.ags.ViewIds;
import com.ixdenix.ags.utils.AppUtils;
import com.ixdenix.ags.view.activity.BaseActivity2;

import e.l.b.a.b.a_2;
import e.l.b.a.f.c_2;
import e.l.b.a.f.d_2;

import g.z.d.i_2;

import java.util.HashMap;

public final class WXPayEntryActivity extends BaseActivity2 implements c_2 {
    /**
     * Used both to create api and in the following a(appId) call.
     */
    private final String appId = "WX_APP_ID_PLACEHOLDER";
    private e.l.b.a.f.b_2 api;

    /**
     * Created lazily by findCachedViewById and keyed by view id.
     */
    private HashMap viewCache;

    public WXPayEntryActivity() {
        super(com.ixdenix.ags2.R.layout.activity_simple_list);
    }

    @Override
    public void a(a_2 baseReq) {

    }

    @Override
    public void a(e.l.b.a.b.b_2 baseResp) {
        String result = "";
        // num is null when the response itself is null, which leads to the unknown message.
        Integer num = baseResp != null ? baseResp.a : null;
        // Maps num to a message: 0 payment succeeded, -2 payment cancelled, -4 user refused,
        // anything else or null unknown.
        if (num == null || num != 0) {
            if (num == null || num != -2) {
                if (num == null || num != -4) {
                    result = "未知";
                } else {
                    result = "用户拒绝";
                }
            } else {
                result = "取消付款";
            }
        } else {
            result = "付款成功";
        }
        AppUtils.showMessage(this, result);
        if (baseResp != null) {
            // A separate check on the a() method rather than the a field; when it returns 5, a
            // dialog titled 付款 (payment) shows that word followed by the field's value.
            if (baseResp.a() == 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("付款");
                builder.setMessage("付款" + baseResp.a);
                builder.show();
            }
        }
    }

    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null lookup result is cached too, but because get then returns null again, the next
        // call repeats findViewById.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        e.l.b.a.f.b_2 createdApi = d_2.a(this, this.appId);
        i_2.a(createdApi, "WXAPIFactory.createWXAPI(this, APP_ID)");
        this.api = createdApi;
        e.l.b.a.f.b_2 wxApi = this.api;
        // If api is null, i_2.c is called and throw null then raises a NullPointerException.
        if (wxApi == null) {
            i_2.c("api");
            throw null;
        } else {
            wxApi.a(this.appId);
            e.l.b.a.f.b_2 wxApi2 = this.api;
            if (wxApi2 == null) {
                i_2.c("api");
                throw null;
            } else {
                wxApi2.a(getIntent(), this);
                ((Button) findCachedViewById(ViewIds.main_button)).setOnClickListener(EmptyClickListener.INSTANCE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new one.
        setIntent(intent);
        e.l.b.a.f.b_2 wxApi = this.api;
        if (wxApi != null) {
            wxApi.a(intent, this);
        } else {
            i_2.c("api");
            throw null;
        }
    }
}
