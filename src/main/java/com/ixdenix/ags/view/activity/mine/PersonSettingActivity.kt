/*
 * Builds the account settings screen: onCreate fills in the title and version, shows or hides
 * rows, and sends each row's clicks to onClick, which opens other screens, asks for confirmation
 * through TextDialog or starts background work. Cache cleaning and upgrading run as ProgressTask
 * objects through runTask, and their outcome comes back through showMessage, where a failure
 * becomes a toast and a success message goes to install_apk. Logging out and a successful account
 * deletion both end in logout, which wipes the stored config, the session and the network
 * credentials before closing the screen with RESULT_OK.
 */
package com.ixdenix.ags.view.activity.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdenix.ags.R
import app.resources2.UserSession.INSTANCE as UserSession
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.view.activity.WebViewActivity
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.viewmodel.task.UpgradeAppTask
import config.ConfigStore
import app.device.isNonChinese
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.repo.net.AgsNet
import ui.showToast
import app.geo.AppInfoUtil
import viewmodel.ProgressTask

class PersonSettingActivity : ToolbarBaseActivity(R.layout.person_setting_layout), View.OnClickListener {

    /**
     * Runs its deletion on the IO dispatcher through scope and reports through postProgress and
     * postResult; the folder passed in is kept and only its contents are removed.
     */
    private class CleanCacheTask(val folder: File) : ProgressTask() {

        // Deletes everything below the given folder, children first
        private fun deleteRecursively(file: File) {
            val files = file.listFiles()
            if (files == null) {
                return
            } else {
                for (file in files) {
                    // Plain files are also passed back into deleteRecursively, where listFiles
                    // returns null so the call returns at once; entries that vanished since the
                    // listing are skipped without a delete.
                    if (file.isDirectory) deleteRecursively(file) else if (!file.exists()) continue
                    else deleteRecursively(file)
                    // A failing delete is caught and ignored, so one stuck entry does not stop the
                    // rest of the walk.
                    try {
                        file.delete()
                    } catch (e: Exception) {
                    }
                }
            }
        }

        override fun execute() {
            postProgress(context.getString(R.string.person_setting_cleaning))
            scope.launch(Dispatchers.IO) {
                deleteRecursively(folder)
                // Reports false even after cleaning, so showMessage shows this text as a toast
                // instead of handing it to install_apk.
                postResult(false, context.getString(R.string.cache_cleaned))
            }
        }

    }

    /**
     * Local config, session and credentials are all cleared before finishing, so the state is
     * already signed out when RESULT_OK is delivered.
     */
    private fun logout() {
        ConfigStore(this).clear(null)
        UserSession.clear(null)
        AgsNet.clearCredentials(null)
        finishWithResult(Activity.RESULT_OK)
    }

    private fun clearCache() {
        // getExternalCacheDir returns null when external storage is unavailable; then no task runs
        // and no message is shown.
        getExternalCacheDir()?.let {
            runTask(CleanCacheTask(it))
        }
    }

    /**
     * Receives results from tasks started with runTask: false with a message shows a toast, true
     * passes the message to install_apk, and a null message does nothing in either case.
     */
    override fun showMessage(isSuccess: Boolean, message: String?) {
        if (!isSuccess) {
            message?.let {
                showToast(this, it)
            }
        } else {
            message?.let {
                install_apk(it)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.getId()) {
            R.id.changeAccountItem -> {
                startActivityWithParams(com.ixdenix.ags.view.activity.mine.ChangeAccountActivity::class.java)
            }
            R.id.changePasswordItem -> {
                startActivityWithParams(com.ixdenix.ags.view.activity.mine.ChangePasswordActivity::class.java)
            }
            R.id.logoutButton -> {
                TextDialog(this, getString(R.string.logout), getString(R.string.logout_message))
                        .setOnOk { logout() }
                        .show()
            }
            R.id.deleteAccountItem -> {
                val dialog = TextDialog(this, resources.getString(R.string.delete_account_title), resources.getString(R.string.delete_account_info))
                        .setOnOk {
                            // With no logged-in user the OK tap does nothing; otherwise the
                            // request runs in launchJob, and a null error message counts as
                            // success and signs out through logout.
                            val userInfo = UserSession.getUserInfo()
                            if (userInfo != null) {
                                launchJob {
                                    val errorMessage = AgsNet.deleteAccount(userInfo.userId)
                                    if (errorMessage != null) {
                                        showToast(this@PersonSettingActivity, errorMessage)
                                    } else {
                                        logout()
                                    }
                                }
                            }
                        }
                dialog.show()
            }
            R.id.clearCacheItem -> {
                clearCache()
            }
            R.id.appLogItem -> {
                startActivityWithParams(com.ixdenix.ags.view.activity.mine.AppLogActivity::class.java)
            }
            R.id.upgradeItem -> {
                runTask(UpgradeAppTask())
            }
            R.id.agreementItem -> {
                startActivityWithParams(WebViewActivity::class.java, "title", getString(R.string.register_privacy_agreement2), "url", "file:///android_asset/agreement.html")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.settingsTitle).setText(R.string.settings_title)
        // The change-account row and its divider are hidden or shown together so no divider is
        // left on its own.
        if (isNonChinese()) {
            findViewById<LinearLayout>(R.id.changeAccountItem).setVisibility(View.GONE)
            findViewById<View>(R.id.changeAccountDivider).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.changeAccountItem).setVisibility(
                View.VISIBLE
            )
            findViewById<View>(R.id.changeAccountDivider).setVisibility(View.VISIBLE)
        }
        val findViewById = findViewById<TextView>(R.id.versionText)
        findViewById.setText(AppInfoUtil.versionName(this))
        // For example, an installed version code of 40 against a required 42 shows the badge,
        // while equal codes hide it.
        val findViewById2 =
            findViewById<View>(R.id.versionBadge)
        // Badge shows when the installed version is older than the required one
        findViewById2.setVisibility(
            if (AppInfoUtil.versionCode(this) < UserSession.requiredVersionCode) View.VISIBLE else View.GONE
        )
        // Every row, the logout button included, uses this activity as listener, so a new row
        // needs its id handled in onClick.
        findViewById<LinearLayout>(R.id.changeAccountItem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.changePasswordItem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.deleteAccountItem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.clearCacheItem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.appLogItem).setOnClickListener(this)
        findViewById<TextView>(R.id.logoutButton).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.upgradeItem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.agreementItem).setOnClickListener(this)
    }
}
