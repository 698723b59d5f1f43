/*
 * Shares a block, whose id comes from the launching intent, with another user chosen by typed
 * account or by scanned QR code. Both paths end in launchShareBlock, which runs the network call
 * inside a job and shows a toast. The confirm button is enabled only while the typed text passes
 * the phone check.
 */
package com.ixdenix.ags.view.activity.blocks

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.device.QrCodes
import app.device.Validators.instance as Validators
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import ui.showToast
import app.widget.TextChangeWatcher as TextWatcherGroup

/**
 * 分享区块给他人.
 */
class BlockShareActivity : ToolbarBaseActivity(R.layout.activity_block_share), View.OnClickListener {

    private var blockId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.block_share_hint)
        // A missing extra becomes an empty string rather than null.
        blockId = intent.getStringExtra("blockId").orEmpty()
        // 账号格式有效时才允许确认
        TextWatcherGroup(arrayOf(findViewById<EditText>(R.id.et_account))) { _, s ->
            findViewById<Button>(R.id.btn_confirm).isEnabled = Validators.isPhone(s)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_scan).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm -> {
                val account = findViewById<EditText>(R.id.et_account).text.toString()
                // The recipient is identified by account alone, so the user id is null.
                launchShareBlock(blockId, null, account)
            }

            R.id.iv_scan -> scanQrCode { qr ->
                val qrResult = QrCodes.parseQrResult(qr)
                when {
                    // The scan path sends the parsed id and no account.
                    qrResult != null -> launchShareBlock(blockId, qrResult.id, null)
                    else -> showToast(R.string.invalid_qr_code)
                }
            }
        }
    }

    private fun launchShareBlock(uniqueCode: String, userId: Long?, account: String?) {
        launchJob {
            val request = AgsNet.shareBlockWith(uniqueCode, userId, account)
            // A non-null result is shown as the message; null shows the shared string.
            when {
                request != null -> showToast(request)
                else -> showToast(getString(R.string.shared))
            }
        }
    }

}
