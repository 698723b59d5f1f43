/*
 * Collects a real name, an ID card number and three photos (front, back and holding), and submits
 * them to the server. The text watcher and the photo callbacks write into the fields below, and
 * each of them then re-runs updateSubmitState. As a result, the submit button is enabled only
 * while both text fields pass the validators and all three photo paths are set. A successful
 * submit updates the cached user info, saves it through ConfigStore and closes the screen.
 */
package com.ixdenix.ags.view.activity.mine

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import app.base.ToolbarBaseActivity
import jc.DownloadListener
import java.io.File
import app.repo.net.AgsNet
import config.ConfigStore
import ui.showToast
import app.device.Validators.instance as Validators
import app.device.loadImage
import app.device.pickPhotos
import app.device.startDownload
import app.device.toHighlighted
import app.widget.TextChangeWatcher as MultiTextWatcher

class AuthenticationActivity : ToolbarBaseActivity(LayoutRes.activity_authentication) {
    /**
     * Caps the ID card input through the LengthFilter and is also the denominator of the character
     * counter.
     */
    private val maxLength = 18
    /**
     * The three req values are handed to pickPhotos, and the requestCode that comes back is routed
     * by setImage to the matching slot.
     */
    private val reqFront = 1
    private val reqBack = 2
    private val reqHold = 3
    /**
     * Each path stays empty until a photo is chosen, and an empty path keeps the submit button
     * disabled.
     */
    private var frontPath = ""
    private var backPath = ""
    private var holdPath = ""
    private var name = ""
    private var idCard = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.tvTitle).setText(StringRes.authenticationTitle)
        val etIdCard = findViewById<EditText>(IdRes.id_card)
        etIdCard.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)))
        findViewById<TextView>(IdRes.tvIdCount).setText("0/" + maxLength)
        val etName = findViewById<EditText>(IdRes.name)
        MultiTextWatcher(arrayOf<EditText>(etName, etIdCard)) { id, s ->
            if (id == IdRes.name) {
                name = s
            } else if (id == IdRes.id_card) {
                idCard = s
                val tvIdCount = findViewById<TextView>(IdRes.tvIdCount)
                // For example, 7 characters give a highlighted "07/18", while an empty field falls
                // back to a plain "0/18".
                val text: CharSequence = if (idCard.length > 0) {
                    (formatCount(idCard.length) + "/" + maxLength).toHighlighted(this@AuthenticationActivity)
                } else {
                    "0/" + maxLength
                }
                tvIdCount.setText(text)
            }
            // Runs after every edit so the button always reflects the latest value of both fields.
            updateSubmitState()
        }
        findViewById<RelativeLayout>(IdRes.layoutFront).setOnClickListener {
            pickPhoto(reqFront)
        }
        findViewById<RelativeLayout>(IdRes.layoutBack).setOnClickListener {
            pickPhoto(reqBack)
        }
        findViewById<RelativeLayout>(IdRes.layoutHold).setOnClickListener {
            pickPhoto(reqHold)
        }

        findViewById<Button>(IdRes.btnSubmit).setOnClickListener {
            launchJob {
                // A null result means the update succeeded; otherwise it holds the message to
                // show.
                val error = AgsNet.updateBlockInfo(name, idCard, frontPath, backPath, holdPath)
                if (error != null) {
                    showToast(this@AuthenticationActivity, error)
                } else {
                    // The cached user is updated only when one exists, but the save below runs in
                    // either case.
                    val userInfo = UserSession.getUserInfo()
                    if (userInfo != null) {
                        userInfo.personStatus = 1
                        userInfo.userName = name
                    }
                    ConfigStore(this@AuthenticationActivity).save(UserSession.getUserInfo())
                    finish()
                }
            }
        }
    }

    private fun pickPhoto(type: Int) {
        // Requests a photo for the given slot; the requestCode delivered to the callback decides
        // which slot is filled.
        pickPhotos(this, 1, type, true) { requestCode, images ->
            handlePhotos(requestCode, images)
        }
    }

    private fun handlePhotos(requestCode: Int, images: List<String>) {
        // Only the first picked image is used.
        var path = images[0]
        // Both outcomes call setImage, so a slot is filled even when the download fails.
        startDownload(this, path, object : DownloadListener {
            override fun onStart() {

            }

            override fun onSuccess(src: File?) {
                // Falls back to the picked path when no file is delivered
                path = src?.absolutePath ?: path
                setImage(requestCode, path)
            }

            override fun onFailure(error: Throwable?) {
                setImage(requestCode, path)
            }
        })
    }

    private fun setImage(type: Int, path: String) {
        // A code matching none of the three branches changes no path, but the button state is
        // still re-checked.
        when (type) {
            reqFront -> {
                frontPath = path
                showImage(IdRes.front_img, frontPath)
            }
            reqBack -> {
                backPath = path
                showImage(IdRes.back_img, backPath)
            }
            reqHold -> {
                holdPath = path
                showImage(IdRes.hold_img, holdPath)
            }
        }
        updateSubmitState()
    }

    private fun showImage(id: Int, path: String) {
        val iv = findViewById<ImageView>(id)
        // Loading is skipped for an empty path, and the view is hidden instead.
        if (!TextUtils.isEmpty(path)) {
            iv.loadImage(path)
        }
        iv.setVisibility(if (TextUtils.isEmpty(path)) View.GONE else View.VISIBLE)
    }

    private fun updateSubmitState() {
        // All five conditions must hold at once: a valid name, a valid ID card and three non-empty
        // paths.
        findViewById<Button>(IdRes.btnSubmit).setEnabled(
            Validators.isName(name)
                    && Validators.isIdCard(idCard)
                    && !TextUtils.isEmpty(frontPath)
                    && !TextUtils.isEmpty(backPath)
                    && !TextUtils.isEmpty(holdPath)
        )
    }

    // Single digits get a leading zero; larger values are capped at maxLength
    private fun formatCount(length: Int): String = if (length < 10) "0$length" else minOf(maxLength, length).toString()
}
