package com.ixdenix.ags.view.activity.drones

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.base.ToolbarBaseActivity
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import ui.showToast

/** Renames a drone: its pilot's name for it, or the maker's number when opened with isMaker. */
class ChangeDevNameActivity : ToolbarBaseActivity(R.layout.activity_change_dev_name) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val droneId = intent.getStringExtra("extra_drone_id") ?: ""
        val isMaker = intent.getBooleanExtra("isMaker", false)
        val input = findViewById<EditText>(R.id.nameInput)
        input.setText(intent.getStringExtra("extra_drone_name"))
        findViewById<View>(R.id.saveButton).setOnClickListener {
            val name = input.text.toString().trim()
            launchJob {
                val error = if (isMaker) AgsNet.updateZzDroneName(droneId, name) else AgsNet.updateDroneName(droneId, name)
                if (error != null) showToast(this, error) else finish()
            }
        }
    }
}
