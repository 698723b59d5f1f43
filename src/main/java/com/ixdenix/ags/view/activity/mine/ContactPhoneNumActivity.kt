package com.ixdenix.ags.view.activity.mine

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.device.Validators.instance as Validators
import app.repo.net.AgsNet
import app.resources2.UserSession.INSTANCE as UserSession
import com.ixdenix.ags.R
import config.ConfigStore
import ui.showToast

/**
 * The contact phone shown on the person info screen: edited here, saved on the backend, then kept
 * in the session user and the stored config.
 */
class ContactPhoneNumActivity : ToolbarBaseActivity(R.layout.activity_contact_phone) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).setText(R.string.contact_phone_title)
        val phone = findViewById<EditText>(R.id.phone)
        phone.setText(UserSession.userInfo?.concatPhone ?: "")
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val text = phone.text.toString()
            if (!Validators.isPhone(text)) {
                showToast(this, getString(R.string.contact_phone_invalid))
                return@setOnClickListener
            }
            launchJob {
                val error = AgsNet.updateConcatPhone(text)
                if (error != null) {
                    showToast(this, error)
                } else {
                    UserSession.userInfo?.let {
                        it.concatPhone = text
                        ConfigStore(this).save(it)
                    }
                    finish()
                }
            }
        }
    }
}
