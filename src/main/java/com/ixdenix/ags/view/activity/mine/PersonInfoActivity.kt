/*
 * Shows the session user's avatar, name, phone, verification state and company entry, and lets the
 * user replace the avatar or open related screens. refreshUserInfo reads the session on create and
 * again on every restart, so changes stored in the session while another screen was on top show up
 * on return. A picked image goes to compressHeader, which runs it through startDownload and passes
 * the resulting local file path, or the original path when no file is produced, to upLoadHeader.
 * upLoadHeader sends that path through AgsNet, then stores the returned URL in the session,
 * reloads the avatar and saves the info with ConfigStore.
 */
package com.ixdenix.ags.view.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdenix.ags.R
import app.resources2.UserSession.INSTANCE as UserSession
import app.base.ToolbarBaseActivity
import app.device.loadImage
import app.device.pickImages
import app.device.startDownload
import app.repo.net.AgsNet
import com.ixdenix.api.widget.CircleImageView
import jc.DownloadListener
import config.ConfigStore
import ui.showToast
import java.io.File

class PersonInfoActivity : ToolbarBaseActivity(R.layout.person_info), View.OnClickListener {

    // 照片请求码
    private val imageRequestCode = 10001

    /**
     * 压缩并且上传头像
     * @param pic 原图
     */
    private fun compressHeader(pic: String?) {
        // A null pick does nothing; every outcome of the download, including failure or a missing
        // file, still ends in exactly one upload call.
        if (pic != null) {
            startDownload(this, pic, object : DownloadListener {
                override fun onStart() {}
                override fun onSuccess(file: File?) {
                    if (file == null || !file.exists()) {
                        upLoadHeader(pic)
                    } else {
                        upLoadHeader(file.absolutePath)
                    }
                }

                override fun onFailure(exception: Throwable?) {
                    upLoadHeader(pic)
                }
            })
        }
    }

    private fun refreshUserInfo() {
        // Without session user info, no view on the screen is filled in.
        UserSession.userInfo?.let {
            val imageView: CircleImageView = findViewById(R.id.header)
            imageView.loadImage(it.userHeadUrl)
            (findViewById<View>(R.id.txt_userName) as TextView).text = it.userName
            (findViewById<View>(R.id.txt_phone) as TextView).text = it.concatPhone
            //个人认证信息
            if (it.personStatus == 1 || it.personStatus == 2) {
                //已认证 审核中
                findViewById<ImageView>(R.id.userappraisal_img_state).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_iconRight).visibility = View.GONE
                // Statuses 1 and 2 remove the row's listener, so tapping it no longer opens
                // AuthenticationActivity; status 2 shows the under-review text and status 1 the
                // verified text.
                findViewById<LinearLayout>(R.id.person_lineUserIdentity).setOnClickListener(null)
                (findViewById<View>(R.id.person_PersonrealName) as TextView).text =
                    if (2 == it.personStatus) resources.getString(R.string.status_tobereviewed) else resources.getString(
                        R.string.user_authentication_status_already
                    )
            } else if ((it.personStatus == 0 || it.personStatus == 3)) {
                //未认证 已拒绝
                findViewById<ImageView>(R.id.userappraisal_img_state).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_iconRight).visibility = View.VISIBLE
                // Statuses 0 and 3 attach the listener; onCreate never sets it, so this branch is
                // the only way the row becomes clickable, and any other status leaves the row as
                // it was.
                findViewById<LinearLayout>(R.id.person_lineUserIdentity).setOnClickListener(this)
                (findViewById<View>(R.id.person_PersonrealName) as TextView).text =
                    if (it.personStatus == 0) resources.getString(R.string.person_rngxtg) else resources.getString(
                        R.string.status_reject
                    )
            }
            //公司信息入口
            if (1 == it.teamType) {
                // Only teamType 1 shows the company entry; the listener set in onCreate stays
                // attached, but the row is hidden for every other value.
                findViewById<LinearLayout>(R.id.app_state_group_rightName).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.app_state_group_rightName).visibility = View.GONE
            }
        }
    }

    /**
     * 修改头像,服务器返回新的头像连接
     * @param path 压缩后图
     */
    fun upLoadHeader(path: String) {
        // The returned url is treated as present whenever errMsg is null, and it is stored only
        // when session user info exists at that moment.
        launchJob {
             val (url, errMsg) = AgsNet.getString(path)
             if (null != errMsg) {
                 showToast(this@PersonInfoActivity, errMsg)
                 return@launchJob
             } else {
                 val info = UserSession.userInfo
                 if (null != info) {
                     val headImageView = findViewById<CircleImageView>(R.id.header)
                     info.userHeadUrl = url!!
                     headImageView.loadImage(info.userHeadUrl)
                     // Saves the updated info through ConfigStore as well as in the in-memory
                     // session object.
                     ConfigStore(this@PersonInfoActivity).save(info)
                 }
             }
         }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // 点击用户头像，选择修改头像
            R.id.header -> pickImages(this, 1, imageRequestCode) { _, images ->
                val existFile = images[0]
                // pickImages is asked for one image, so the first entry is the pick;
                // imageRequestCode is the request code passed with it.
                compressHeader(existFile)
            }
            // 点击修改手机号
            R.id.person_tv_registeredMobilePhone -> startActivityWithParams(ContactPhoneNumActivity::class.java)
            // 点击我的二维码
            R.id.lineMy_QrCode -> startActivityWithParams(MineQrcodeActivity::class.java)
            // 实名认证
            R.id.person_lineUserIdentity -> startActivityWithParams(AuthenticationActivity::class.java)
            // 公司认证
            R.id.app_state_group_rightName -> startActivityWithParams(CompanyInfoActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title_tvTitle).setText(R.string.personinfo_n_title)
        refreshUserInfo()
        findViewById<View>(R.id.header).setOnClickListener(this)
        findViewById<View>(R.id.person_tv_registeredMobilePhone).setOnClickListener(this)
        findViewById<View>(R.id.lineMy_QrCode).setOnClickListener(this)
        findViewById<View>(R.id.app_state_group_rightName).setOnClickListener(this)
    }

    override fun onRestart() {
        super.onRestart()
        // Re-reads the session on return from screens such as the phone or verification pages,
        // which may have changed it.
        refreshUserInfo()
    }
}
