package com.ixdenix.ags.view.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.view.activity.WebViewActivity
import com.ixdenix.api.widget.CircleImageView
import app.device.isNonChinese
import app.device.loadImage
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import ui.showToast
import ui.showToastRes

class MineActivity : ToolbarBaseActivity(LayoutRes.activity_mine), View.OnClickListener {

    private lateinit var flyCountView: TextView

    private lateinit var workTimeView: TextView

    private lateinit var workAreaView: TextView

    private var salesHtmlUrl = ""

    companion object {
        const val PERSON_SETTING_QUEST = 1000
    }

    /**
     * 当前用户是否是会员类型
     */
    private fun isMemberType(): Boolean {
        // Only user types 1, 4 and 5 may open the member inbox. A missing user info counts as not
        // a member.
        if (UserSession.getUserInfo() != null) {
            return when (UserSession.getUserInfo()?.userType) {
                1, 4, 5 -> true
                else -> false
            }
        }
        return false
    }

    /**
     * 标记收件箱
     * @param msgType 标记为已阅的消息类型
     */
    private fun cleanMark(msgType: Int) = launchJob {
        // A non-null return is an error message to show. A null return means the mark succeeded,
        // so the badges are reloaded from the server.
        AgsNet.requestById(msgType)?.let {
            showToast(this@MineActivity, it)
        } ?: let {
            refreshMsgCount()
        }
    }

    /**
     * 格式化消息数量
     */
    private fun formatCount(count: Int): String = if (count > 9) "9+" else "$count"

    /**
     * 获取未读消息数量
     */
    private suspend fun refreshMsgCount() {
        // The result pairs the data with an error message. When the message is set, the badges
        // keep their previous state.
        AgsNet.getBulletin().let { (bulletinModel, msg) ->
            msg?.let {
                showToast(this@MineActivity, it)
            } ?: bulletinModel?.let {
                // count1 drives the general inbox badge and count2 the member inbox badge. Zero or
                // negative hides the badge.
                if (it.count1 > 0) {
                    findViewById<TextView>(IdRes.message_count).text = formatCount(it.count1)
                    findViewById<TextView>(IdRes.message_count).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(IdRes.message_count).visibility = View.GONE
                }

                if (it.count2 > 0) {
                    findViewById<TextView>(IdRes.member_message_count).text = formatCount(it.count2)
                    findViewById<TextView>(IdRes.member_message_count).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(IdRes.member_message_count).visibility = View.GONE
                }
            }
        }
    }

    private fun refreshUserInfo() {
        UserSession.getUserInfo()?.let {
            //头像
            findViewById<CircleImageView>(IdRes.avatar).loadImage(it.userHeadUrl)

            //昵称
            findViewById<TextView>(IdRes.user_name).text = it.userName

            //显示隐藏联系方式为/****/
            val phoneInfo = it.concatPhone?.let {
                // Only the first 3 and everything from index 7 onward are kept, so "13812345678"
                // shows as "138****5678". A number of exactly 7 characters keeps only "123" plus
                // the stars. Anything shorter shows nothing and does not fall back to the email.
                if (it.length >= 7) {
                    var startStr = it.substring(0, 3)
                    val endStr = it.substring(7, it.length)
                    startStr + "****" + endStr
                } else {
                    ""
                }
            } ?: it.email ?: ""

            findViewById<TextView>(IdRes.contact_info).text = phoneInfo

            // 个人状态为 2 时更换图标
            if (it.personStatus == 2) {
                findViewById<ImageView>(IdRes.person_status).setImageResource(DrawableIds.ic_person_status)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.person_info -> {
                startActivityWithParams(PersonInfoActivity::class.java)
            }

            IdRes.message_layout -> {
                startActivityWithParams(MessageActivity::class.java, "extra_message_type", 0)
                // The message screen opens without waiting for the mark request. Its result only
                // refreshes this screen's badges and has no effect on the screen just opened.
                cleanMark(1)
            }

            IdRes.member_message_layout -> {
                if (isMemberType()) {
                    startActivityWithParams(MessageActivity::class.java, "extra_message_type", 1)
                    cleanMark(2)
                } else {
                    showToastRes(this@MineActivity, StringRes.no_permission)
                }
            }

            IdRes.mine_qx -> {
                startActivityWithParams(
                    WebViewActivity::class.java,
                    "title",
                    getString(StringRes.mine_qx),
                    "url",
                    "https://www.melvelia.com/map-cover.html"
                )
            }

            IdRes.mine_faq -> {
                startActivityWithParams(
                    WebViewActivity::class.java,
                    "title",
                    getString(StringRes.mine_faq),
                    "url",
                    getString(StringRes.faq_html)
                )
            }

            IdRes.mine_sales -> {
                // The button is hidden in onCreate when the asset name is blank. This check also
                // keeps a blank name from opening the bare asset folder.
                if (salesHtmlUrl.isNotBlank()) {
                    startActivityWithParams(
                        WebViewActivity::class.java,
                        "title",
                        getString(StringRes.mine_sales),
                        "url",
                        "file:///android_asset/${salesHtmlUrl}"
                    )
                }
            }

            IdRes.setting -> {
                startActivityForResultWithParams(
                    PersonSettingActivity::class.java,
                    PERSON_SETTING_QUEST
                ) {
                    // This screen is finished when the settings screen returns a result.
                    finish()
                }
            }

            IdRes.my_sortie -> {
                startActivityWithParams(MySortieListActivity::class.java)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The domestic section and the qx link are hidden outside Chinese locales, but their click
        // listeners are still registered below.
        if (isNonChinese()) {
            findViewById<LinearLayout>(IdRes.domestic_layout).visibility = View.GONE
            findViewById<TextView>(IdRes.mine_qx).visibility = View.GONE
        }

        // The sales page is a bundled asset named by a string resource. A blank value for the
        // locale hides the entry.
        salesHtmlUrl = getString(StringRes.sales_html)
        if (salesHtmlUrl.isBlank())
            findViewById<TextView>(IdRes.mine_sales).visibility = View.GONE

        val viewAreaUnit = findViewById<TextView>(IdRes.work_area_title)

        // 设置单位
        setUnitText(viewAreaUnit)

        workAreaView = findViewById(IdRes.work_area)
        flyCountView = findViewById(IdRes.fly_count)
        workTimeView = findViewById(IdRes.work_time)

        findViewById<LinearLayout>(IdRes.person_info).setOnClickListener(this)
        findViewById<RelativeLayout>(IdRes.message_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(IdRes.member_message_layout).setOnClickListener(this)
        findViewById<TextView>(IdRes.mine_qx).setOnClickListener(this)
        findViewById<TextView>(IdRes.mine_faq).setOnClickListener(this)
        findViewById<TextView>(IdRes.mine_sales).setOnClickListener(this)
        findViewById<ImageView>(IdRes.setting).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.my_sortie).setOnClickListener(this)

        refreshUserInfo()

        findViewById<LinearLayout>(IdRes.my_sortie).visibility = View.VISIBLE

        launchJob {
            // Statistics are shown only when no error message came back. The message counts are
            // refreshed after this request finishes.
            AgsNet.getUserStatistic().let { (statistic, msg) ->
                msg?.let {
                    showToast(this@MineActivity, it)
                } ?: statistic?.let {
                    showAreaValue(this@MineActivity, it.allSprayMu, workAreaView)
                    flyCountView.text = "${it.allFlyNum}"
                    // Flight time is shown with one decimal place, so 12.345 becomes "12.3".
                    workTimeView.text = "%.1f".format(it.allFlyTime)
                }
            }

            //获取消息数量
            refreshMsgCount()
        }
    }

    /**
     * User info is reloaded on return from another screen because profile or settings screens may
     * have changed it. The statistics and message counts are not reloaded here.
     */
    override fun onRestart() {
        super.onRestart()

        refreshUserInfo()
    }
}
