/*
 * Home screen activity: it wires a close button and six navigation cells, then requests a fixed
 * set of runtime permissions. On a first creation only, the permission callback opens a log file,
 * syncs status for type-4 accounts and runs a startup check task. Navigation clicks pass through
 * startTargetActivity, which reads the session user. If no user is logged in, there is no password
 * or the name is blank, it sends the user to LoginActivity with "target" and "type" extras.
 * Otherwise flight and measure screens go through chooseGroup and the rest open directly.
 */
package com.ixdenix.ags.view.activity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ixdenix.ags.view.activity.blocks.MeasureActivity
import com.ixdenix.ags.view.activity.mine.LoginActivity
import com.ixdenix.ags.view.activity.mine.MineActivity
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.viewmodel.task.MainCheckTask
import com.ixdenix.ags.R
import app.resources2.UserSession.INSTANCE as UserSession
import app.device.chooseGroup
import app.geo.MappedLogWriter
import app.repo.net.AgsNet
import ui.isLandscape
import ui.showToast
import app.viewmodel.AppModel
import voice.VoiceService

class MainActivity : BaseActivity(R.layout.activity_main), View.OnClickListener {
    /**
     * Only when ok is true and s is non-null is s handed to install_apk; every other combination
     * is ignored.
     */
    override fun showMessage(ok: Boolean, s: String?) {
        if (ok)
            if (s != null)
                install_apk(s)
    }

    private fun requestPermissionsOnce(firstActive: Boolean) {
        requestAppPermissions(firstActive)
    }

    /**
     * The trailing block is the callback given to requestPermissionsThen. firstActive gates the
     * one-time startup work so a recreated activity does not reopen the log or repeat the sync and
     * check.
     */
    fun requestAppPermissions(firstActive: Boolean) {
        requestPermissionsThen(arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
        )) {
            if (firstActive) {
                MappedLogWriter.openLogFile(getExternalFilesDir("applog"), "ags")

                val info = UserSession.getUserInfo()
                // only accounts of type 4 sync their status on start
                if (info != null && info.accountType == 4) {
                    launchJob {
                        // A null result counts as success and shows data_synced; a result equal to
                        // the relogin string is shown as is; any other non-null string is dropped
                        // without a toast.
                        AgsNet.syncStatus().let { s ->
                            if (s == null)
                                showToast(this@MainActivity, getString(R.string.data_synced))
                            else if (s ==  getString(R.string.relogin))
                                showToast(this@MainActivity, s)
                        }
                    }
                }

                runTask(MainCheckTask())
            }
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // cls stays null for setup and for unknown ids, so only the five screens that set it
            // reach the session check; setup opens SettingActivity directly, without that check.
            var cls: Class<out BaseActivity>? = null
            var target = ""
            when(v.id) {
                R.id.measure -> {
                    cls = MeasureActivity::class.java
                    target = "measure"
                }
                R.id.manual -> {
                    cls = FlightManualActivity::class.java
                    target = "manual"
                }
                R.id.auto -> {
                    cls = FlightAutoActivity::class.java
                    target = "auto"
                }
                R.id.setup -> startActivityWithParams(SettingActivity::class.java)
                R.id.manage -> {
                    cls = ManageActivity::class.java
                    target = "manage"
                }
                R.id.mine -> {
                    cls = MineActivity::class.java
                    target = "mine"
                }
            }
            cls?.apply {
                startTargetActivity(this, target)
            }
        }
    }

    private fun startTargetActivity(cls: Class<out BaseActivity>, target: String) {
        val info = UserSession.getUserInfo()
        // The checks run in this order and the first match wins. For example, a user with a
        // password but a blank userName gets "name", so tapping mine opens LoginActivity with
        // target "mine" and type "name".
        var type = when {
            info == null -> "pass"
            info.hasPwd == 0 -> "new_pass"
            info.userName.isBlank() -> "name"
            else -> ""
        }
        if (type == "")
            // Only the measure and flight screens go through chooseGroup with their class; manage
            // and mine start immediately.
            if (target == "manual" || target == "auto" || target == "measure") {
                chooseGroup(cls)
            } else {
                startActivityWithParams(cls)
            }
        else
            startActivityWithParams(LoginActivity::class.java, "target", target, "type", type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(isLandscape(this))
        val image = findViewById<ImageView>(R.id.title_image)
        if (image != null) {
            image.scaleType = ImageView.ScaleType.FIT_XY
        }

        findViewById<View>(R.id.close).setOnClickListener { onCloseClicked(it) }

        findViewById<View>(R.id.measure).setOnClickListener(this)
        findViewById<View>(R.id.manual).setOnClickListener(this)
        findViewById<View>(R.id.auto).setOnClickListener(this)
        findViewById<View>(R.id.setup).setOnClickListener(this)
        findViewById<View>(R.id.mine).setOnClickListener(this)
        findViewById<View>(R.id.manage).setOnClickListener(this)

        // savedInstanceState is null only on a fresh creation, so after a recreation from saved
        // state the startup work inside the permission callback is skipped.
        requestPermissionsOnce(savedInstanceState == null)
    }
    /**
     * Quitting is bound to the dialog's OK callback; voice and app model are released before
     * the process exits.
     */
    private fun onCloseClicked(s: View) {
        val msg = getString(R.string.main_quit)
        TextDialog(this, msg)
            .setOnOk {
                VoiceService.stop()
                AppModel.shutdown()

                System.exit(0)
            }
            .show()
    }
}
