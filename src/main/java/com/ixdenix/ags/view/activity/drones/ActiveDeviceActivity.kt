package com.ixdenix.ags.view.activity.drones

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import app.base.ToolbarBaseActivity
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import ui.showToast

/** Adds a drone to the account by activating it (its RTK service); the list reloads on the result. */
class ActiveDeviceActivity : ToolbarBaseActivity(R.layout.activity_active_device) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.view.View>(R.id.activeButton).setOnClickListener {
            val droneId = findViewById<EditText>(R.id.droneIdInput).text.toString().trim()
            if (droneId.isEmpty()) return@setOnClickListener
            launchJob {
                val error = AgsNet.deleteTftzDrone(droneId)
                if (error != null) showToast(this, error) else finishWithResult(Activity.RESULT_OK)
            }
        }
    }
}
