/*
 * Hosts the login, SMS, register, new-password and reset-password fragments in one container and
 * swaps them through switchFragment according to a mode. The result fragments call loginPassword
 * or loginSms, whose network results go through loginNet. On failure, loginNet shows the message
 * and clears the user; on success, it stores the user in ConfigStore, UserSession and AgsNet.
 * Users without a password are forced into the new-password screen, where back is blocked.
 * Everyone else goes to the activity named by the "target" extra.
 */
package com.ixdenix.ags.view.activity.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.fragment.mine.LoginNewPassFragment
import com.ixdenix.ags.view.fragment.mine.LoginPassFragment
import com.ixdenix.ags.view.fragment.mine.LoginSmsFragment
import com.ixdenix.ags.view.fragment.mine.RegisterFragment
import com.ixdenix.ags.view.fragment.mine.ResetPasswordFragment
import com.ixdenix.ags.R
import com.ixdenix.ags.R.id as IdRes
import app.resources2.UserSession.INSTANCE as UserSession
import app.repo.net.AgsNet
import config.ConfigStore
import ui.showToast

class LoginActivity : BaseActivity(R.layout.activity_login) {

    /**
     * Once hideHint sets this to false, switchFragment stops updating the register link, so the
     * link stays hidden for all later modes.
     */
    private var hintVisible = true

    /**
     * Only the password and SMS modes change this, so resetLoginMode can return from the register
     * or reset screen to whichever of those two was last shown.
     */
    private var loginType = LOGIN_TYPE_PASSWORD
    lateinit var config: ConfigStore
    /**
     * Empty when the extra is missing; navigateToTarget then opens nothing and only finishes.
     */
    private lateinit var target: String

    private var mode: Int = LOGIN_MODE_PASSWORD

    override fun onBackPressed() {
        // In the new-password mode, back is swallowed, so the user cannot leave that screen this
        // way.
        if (mode == LOGIN_MODE_NEW_PASSWORD) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(true)

        target = intent.getStringExtra("target") ?: ""
        val newPass = intent.getStringExtra("type") == "new_pass"
        config = ConfigStore(this)

        if (savedInstanceState == null) {
            switchFragment(if (newPass) LOGIN_MODE_NEW_PASSWORD else LOGIN_MODE_PASSWORD)
        }

        findViewById<TextView>(IdRes.registerText).setOnClickListener {
            switchFragment(LOGIN_MODE_REGISTER)
        }
    }

    private fun switchFragment(mode: Int) {
        this.mode = mode
        // An unknown mode shows the password fragment, but the mode field keeps the unknown value
        // and loginType is left unchanged.
        val fragment = when (mode) {
            LOGIN_MODE_PASSWORD -> {
                loginType = LOGIN_TYPE_PASSWORD
                LoginPassFragment()
            }

            LOGIN_MODE_SMS -> {
                loginType = LOGIN_TYPE_SMS
                LoginSmsFragment()
            }

            LOGIN_MODE_REGISTER -> RegisterFragment()
            LOGIN_MODE_NEW_PASSWORD -> LoginNewPassFragment()
            LOGIN_MODE_CHANGE_PASSWORD -> ResetPasswordFragment()

            else -> LoginPassFragment()
        }
        // For example, mode 3 (register) sets the link to INVISIBLE, while modes 0 and 1 show it.
        if (hintVisible) {
            findViewById<TextView>(IdRes.registerText).visibility =
                if (mode == LOGIN_MODE_PASSWORD || mode == LOGIN_MODE_SMS) View.VISIBLE else View.INVISIBLE
        }
        // There is no back stack entry, so back closes the activity instead of returning to the
        // previous fragment.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    fun logout() {
        ConfigStore(this).saveUser(null)
        UserSession.user = null
        AgsNet.updateUser(null)
        finishWithResult(Activity.RESULT_OK)
    }

    fun navigateToTarget() {
        if (target == TARGET_MINE) {
            startActivityWithParams(MineActivity::class.java)
        } else if (target == TARGET_MANAGE) {
            startActivityWithParams(com.ixdenix.ags.view.activity.ManageActivity::class.java)
        }
        finish()
    }

    suspend fun loginNet(phone: String?, info: UserInfo?, msg: String?) {
        // A non-null message means the login failed: any user held by the network layer and the
        // session is cleared.
        if (msg != null) {
            showToast(msg)
            AgsNet.updateUser(null)
            UserSession.user = null
            return
        }

        val config = ConfigStore(this)
        // A null user with no message returns without saving or navigating.
        info ?: return
        config.saveUser(info)
        config.savePhone(phone)
        UserSession.user = info
        AgsNet.updateUser(info)

        // When hasPwd is 0, the new-password screen is shown. Otherwise navigateToTarget finishes
        // the activity, yet the sync below still runs.
        if (info.hasPwd == 0) {
            switchFragment(LOGIN_MODE_NEW_PASSWORD)
        } else {
            navigateToTarget()
        }

        // accounts of this type sync their data right after login
        if (info.accountType == ACCOUNT_LITE) {
            // A null result shows the synced toast; any other result is dropped without a message.
            val msg = AgsNet.syncData()
            if (msg == null) {
                showToast(R.string.data_synced)
            }
        }
    }

    fun loginPassword(phone: String, password: String) {
        // The network call and loginNet run inside launchJob, so loginNet can suspend on the sync.
        launchJob {
            val (info, msg) = AgsNet.loginWithPassword(phone, password)
            loginNet(phone, info, msg)
        }
    }

    fun loginSms(phone: String, code: String) {
        launchJob {
            val (info, msg) = AgsNet.loginWithSms(phone, code)
            loginNet(phone, info, msg)
        }
    }

    fun resetLoginMode() {
        if (loginType == LOGIN_TYPE_PASSWORD) {
            switchFragment(LOGIN_MODE_PASSWORD)
        } else if (loginType == LOGIN_TYPE_SMS) {
            switchFragment(LOGIN_MODE_SMS)
        }
    }

    /**
     * This flips between password and SMS using loginType, so from the register screen it acts on
     * the last login screen shown.
     */
    fun toggleLoginMode() {
        if (loginType == LOGIN_TYPE_PASSWORD) {
            switchFragment(LOGIN_MODE_SMS)
        } else if (loginType == LOGIN_TYPE_SMS) {
            switchFragment(LOGIN_MODE_PASSWORD)
        }
    }

    fun hideHint() {
        // Sets the link invisible right away, not only on the next fragment switch.
        hintVisible = false
        findViewById<TextView>(IdRes.registerText).visibility = View.INVISIBLE
    }

    fun showResetPassword() {
        switchFragment(LOGIN_MODE_CHANGE_PASSWORD)
    }

    companion object {
        private const val LOGIN_TYPE_PASSWORD = 0
        private const val LOGIN_TYPE_SMS = 1

        // fragment modes shown in the container
        private const val LOGIN_MODE_PASSWORD = 0
        private const val LOGIN_MODE_SMS = 1
        private const val LOGIN_MODE_REGISTER = 3
        private const val LOGIN_MODE_NEW_PASSWORD = 4
        private const val LOGIN_MODE_CHANGE_PASSWORD = 5

        private const val TARGET_MINE = "mine"
        private const val TARGET_MANAGE = "manage"

        /**
         * Compared against UserInfo.accountType in loginNet to decide whether to sync after login.
         */
        private const val ACCOUNT_LITE = 4
    }
}
