/*
 * Lets the user pick a payment method for a drone and requests a recharge order from AgsNet.
 * onCreate reads the WeChat result broadcast action from app meta info and registers
 * resultReceiver for it. It also takes the drone id from the launching intent and wires the
 * payment options and pay button to onClick. Pressing pay with a drone id and WeChat selected runs
 * postTicket, which creates the order in launchJob and passes the returned signing fields to
 * doLaunchWxPay. The receiver turns the broadcast's code extra into a message dialog, and
 * onDestroy unregisters it.
 */
package com.ixdenix.ags.view.activity.drones

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.geo.AppInfoUtil
import app.repo.net.AgsNet
import com.ixdenix.ags.model.AddPayOrder
import com.ixdenix.ags.view.dialog.TextDialog
import res.IdRes
import res.LayoutRes
import res.StringRes
import ui.showToast

/**
 *  充值入口.
 */
class PayEntryActivity : ToolbarBaseActivity(LayoutRes.activity_pay_entry),
    View.OnClickListener {
    /**
     * Default action, replaced in onCreate by the meta-data value before the receiver is
     * registered.
     */
    private var wxResultAction = "com.ixdenix.api.WX_ONRESP"
    /**
     * Current payment choice, either wx or ali; starts as wx.
     */
    private var payType = "wx"
    private var droneId: String? = null // 飞机串号.

    /**
     * 获取微信返回结果action.
     */
    private fun readWxResultAction(context: Context) =
        AppInfoUtil.getMetaInfo(context, "com.ixdenix.api.WX_ONRESP")

    /**
     * 回调.
     */
    private val resultReceiver = object : BroadcastReceiver() {
        // A null intent is ignored, and only broadcasts whose action equals wxResultAction produce
        // a dialog.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            if (intent.action == wxResultAction) {
                val state = intent.getStringExtra("code")
                // Maps the code extra (ok, unknown, denied, cancel) to a localized message; any
                // other or missing code falls through to the else branch.
                val message = when (state) {
                    "ok"      -> getString(StringRes.wx_pay_result_ok)
                    "unknown" -> getString(StringRes.wx_pay_result_unknown)
                    "denied"  -> getString(StringRes.wx_pay_result_denied)
                    "cancel"  -> getString(StringRes.wx_pay_result_cancel)
                    else -> ""
                }
                // Cancelling the dialog finishes the activity, whichever result was shown.
                TextDialog(this@PayEntryActivity, message, true)
                    .setOnCancel { finish() }
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册微信支付反馈.
        wxResultAction = readWxResultAction(this)
        // Must come after the meta-info read, because the filter is built from wxResultAction.
        registerWxReceiver()
        // 获取飞机号.
        droneId = intent.getStringExtra("extra_drone_id")
        // 初始化ui.
        findViewById<TextView>(IdRes.toolbarTitle).setText(getString(StringRes.payTitle))
        findViewById<CheckBox>(IdRes.aliPayCheck).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.aliPayLayout).setOnClickListener(this)
        findViewById<CheckBox>(IdRes.wxPayCheck).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.wxPayLayout).setOnClickListener(this)

        findViewById<Button>(IdRes.payButton).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(resultReceiver)
    }

    /** 注册微信广播. */
    private fun registerWxReceiver() {
        val filter = IntentFilter()
        filter.addAction(wxResultAction)
        registerReceiver(resultReceiver, filter)

    }

    override fun onClick(view: View?) {
        when(view?.id) {
            // The row layout and its checkbox select the same option, and each branch sets both
            // checkboxes, so exactly one stays checked.
            IdRes.wxPayLayout, IdRes.wxPayCheck -> {
                payType = "wx"
                findViewById<CheckBox>(IdRes.aliPayCheck).isChecked = false
                findViewById<CheckBox>(IdRes.wxPayCheck).isChecked = true
            }
            IdRes.aliPayLayout, IdRes.aliPayCheck -> {
                payType = "ali"
                findViewById<CheckBox>(IdRes.aliPayCheck).isChecked = true
                findViewById<CheckBox>(IdRes.wxPayCheck).isChecked = false
            }
            // Does nothing when the intent carried no extra_drone_id; otherwise the drone id is
            // the order's third argument.
            IdRes.payButton -> droneId?.run {
                val payOrder = AddPayOrder(1, 1, this)
                when(payType) {
                    "wx" -> postTicket(payOrder)
                }
            }
        }
    }

    /**
     * 生成充值订单.
     */
    private fun postTicket(payOrder: AddPayOrder) = launchJob {
        // createPayOrder yields a result and an error. A non-null error is shown as a toast;
        // otherwise a non-null result supplies the five fields for doLaunchWxPay.
        val (result, error) = AgsNet.createPayOrder(payOrder)
        if (error != null) {
            showToast(error)
        } else result?.let {
            doLaunchWxPay(
                it.partnerid, it.prepayid,
                it.noncestr, it.sign, it.timestamp)
        }
    }

    /** 准备参数发起微信充值. */
    private fun doLaunchWxPay(
        partnerId: String,
        prepayId: String,
        nonceStr: String,
        sign: String,
        timestamp: String
    ) { /** TOD 集成微信支付. */ }
}
