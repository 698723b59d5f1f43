/*
 * Base activity that applies orientation and window styling, inflates the layout and binds a view
 * model, then turns the view model's dialog and message streams into a reusable progress dialog,
 * an OK/Cancel prompt, or a toast. Started activities report back through resultCallbacks, keyed
 * by request code: helpers register a callback and start the activity, and onActivityResult runs
 * that callback only on RESULT_OK and then removes it. Permission requests keep a single pending
 * callback, which is called with whether every requested permission was granted. Extras are built
 * from alternating key/value varargs by putParams.
 */
package com.ixdenix.ags.view.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.device.QrScanner
import app.device.pickPhotos
import app.geo.AppInfoUtil
import app.geo.MappedLogWriter
import app.link.AppConfig
import com.google.zxing.integration.android.IntentIntegrator
import com.ixdenix.ags.R
import com.ixdenix.ags.view.dialog.TextDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import settings.AppSettings
import java.io.Serializable
import ui.showToast
import viewmodel.BaseViewModel
import viewmodel.ProgressTask

abstract class BaseActivity(private val layoutResId: Int) : AppCompatActivity() {

    /**
     * At most one dialog is held here. showProgressDialog reuses it, and dismissProgressDialog
     * drops it.
     */
    private var progressDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Assigned in onCreate, so runTask or any observer callback used before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vm: BaseViewModel

    /**
     * Only the most recent callback is kept, so a second request made before a result arrives
     * replaces the first.
     */
    private var pendingPermissionCallback: ((granted: Boolean) -> Unit)? = null

    companion object {
        /**
         * Shared by every instance. The values 1 and 2 override the per-app setting in
         * updateOrientation, and any other value defers to AppSettings.
         */
        private var orientationMode = 0

        fun applyOrientationMode(mode: Int) {
            orientationMode = mode
        }
    }

    /**
     * A new registration under the same request code replaces the earlier one. The map is cleared
     * in onDestroy.
     */
    val resultCallbacks = mutableMapOf<Int, (Intent?) -> Unit>()

    /**
     * Subclasses may override this to supply their own BaseViewModel subtype. ViewModelProvider
     * keeps the same instance across configuration changes.
     */
    open fun createViewModel(): BaseViewModel = ViewModelProvider(this)[BaseViewModel::class.java]

    /**
     * Null closes the progress dialog. A DialogMessage shows or updates the progress dialog, with
     * Cancel wired to vm.confirm() only when confirm is set. A DialogPrompt swaps it for a
     * TextDialog. Other values are ignored.
     */
    private fun handleUiState(state: Any?) {
        when (state) {
            null -> dismissProgressDialog()

            is BaseViewModel.DialogMessage -> {
                val message = state.text
                if (state.confirm) {
                    showProgressDialog(message) { vm.confirm() }
                } else {
                    showProgressDialog(message)
                }
            }

            is BaseViewModel.DialogPrompt -> {
                dismissProgressDialog()
                // OK reports true and Cancel reports false to the view model; the dialog
                // cannot be dismissed any other way.
                TextDialog(this, state.message, state.detail).setCancelable(false).setOnOk {
                    vm.setDialogResult(true)
                }.setOnCancel {
                    vm.setDialogResult(false)
                }.show()
            }
        }
    }

    /**
     * Null is ignored. Each non-null message is shown first, and vm.clearMeasurement() is called
     * afterwards.
     */
    private fun handleMessage(state: BaseViewModel.Message?) {
        state?.let {
            showMessage(it.flag, it.text)
            vm.clearMeasurement()
        }
    }

    /**
     * The default ignores the flag and shows a toast only for non-blank text.
     */
    open fun showMessage(toastOrToot: Boolean, text: String?) {
        if (!text.isNullOrBlank()) showToast(this, text)
    }


    private fun launchScanner(onResult: (String) -> Unit) {
        val integrator = IntentIntegrator(this)
        integrator.setPrompt(getString(R.string.scan_qr_prompt))
        integrator.setCameraId(0)
        integrator.setBeepEnabled(true)
        integrator.setBarcodeImageEnabled(true)
        integrator.initiateScan()
        // The result is looked up under 49374, the request code the scan result is routed with.
        // Parsing passes RESULT_OK because onActivityResult already drops other codes. Null
        // contents skip onResult.
        resultCallbacks[49374] = { data ->
            val result = IntentIntegrator.parseActivityResult(Activity.RESULT_OK, data).contents
            if (result != null) onResult(result)
        }
    }

    private fun scanQrImage(onResult: (String) -> Unit) {
        // Picks a single photo under request code 16543. The first image is decoded on the IO
        // dispatcher, and onResult then runs back on the main thread.
        pickPhotos(this, 1, 16543) { _, images ->
            launchJob {
                val result =
                    withContext(Dispatchers.IO) { QrScanner.create(images[0]).decode() }
                onResult(result)
            }
        }
    }

    // run in UI-Thread
    fun launchJob(job: suspend () -> Unit) {
        // Runs in lifecycleScope, so the job is cancelled when the activity is destroyed.
        lifecycleScope.launch { job() }
    }

    fun setLightStatusBar(isLight: Boolean) {
        // Does nothing below API 23. Both branches keep LAYOUT_FULLSCREEN so content draws under
        // the status bar, and only the light flag changes.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility =
                if (isLight) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        }
    }

    // params hold alternating keys and values
    private fun putParams(intent: Intent, params: Array<out Any?>) {
        // For example, ("id", 5L, "name", "x") puts a Long id and a String name. A non-String key
        // throws ClassCastException, and an odd count throws an index error. A null or unsupported
        // value stops the loop, which keeps earlier pairs and skips later ones.
        for (i in params.indices step 2) {
            val key = params[i] as String
            when (val value = params[i + 1]) {
                is String -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> {
                    Log.d("tester", "not supported")
                    return
                }
            }
        }
    }

    fun <T : AppCompatActivity> startActivityWithParams(cls: Class<T>, vararg params: Any?) {
        val intent = Intent(this, cls)
        putParams(intent, params)
        startActivity(intent)
    }

    fun startActivityForResultCallback(
        intent: Intent, requestCode: Int, block: (Intent?) -> Unit
    ) {
        // The callback is stored before the launch, so the result can always find it.
        resultCallbacks[requestCode] = block
        startActivityForResult(intent, requestCode)
    }

    fun <T : AppCompatActivity> startActivityForResultWithParams(
        cls: Class<T>, requestCode: Int, vararg params: Any?, block: (Intent?) -> Unit
    ) {
        val intent = Intent(this, cls)
        putParams(intent, params)
        startActivityForResultCallback(intent, requestCode, block)
    }

    fun finishWithResult(resultCode: Int, vararg params: Any?) {
        // With no params, the result is set without a data intent. finish() follows in both cases.
        if (params.isNotEmpty()) {
            val intent = Intent()
            putParams(intent, params)
            setResult(resultCode, intent)
        } else {
            setResult(resultCode)
        }
        finish()
    }

    fun scanQrCode(listener: (String) -> Unit) {
        if (AppConfig.scanner.useBuiltIn()) launchScanner(listener) else scanQrImage(listener)
    }

    fun requestPermissions(permissions: Array<String>, block: (granted: Boolean) -> Unit) {
        // If everything is already granted, the block runs immediately. Otherwise the callback
        // waits for onRequestPermissionsResult under request code 54321.
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            block(true)
        } else {
            pendingPermissionCallback = block
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_rationale), 54321, *permissions
            )
        }
    }

    fun requestPermissionsThen(permissions: Array<String>, block: () -> Unit) {
        requestPermissions(permissions) {
            // Any denial finishes the activity instead of running the block.
            if (it) block() else finish()
        }
    }

    protected fun runTask(task: ProgressTask) {
        // Gives the task the application context rather than the activity, then queues it on the
        // view model.
        task.context = applicationContext
        vm.addTask(task)
    }

    fun dismissProgressDialog() {
        // Dismisses the dialog only if it is showing, but always drops the reference, so the next
        // show builds a fresh dialog.
        progressDialog?.let {
            if (it.isShowing) it.dismiss()
            progressDialog = null
        }
    }

    fun install_apk(filename: String) {
        val authority = "$packageName.fileprovider"
        // On API 26+ without install permission, opens the unknown-sources settings screen. The
        // install is retried under code 18967 only if that screen returns RESULT_OK, and the early
        // return skips the direct install.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!packageManager.canRequestPackageInstalls()) {
                val packageURI = Uri.parse("package:$packageName")
                val intent =
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                resultCallbacks[18967] = {
                    AppInfoUtil.installApk(this, authority, filename)
                }
                startActivityForResult(intent, 18967)
                return
            }
        }
        AppInfoUtil.installApk(this, authority, filename)
    }

    fun updateOrientation() {
        // For example, mode 2 gives sensor landscape whatever the settings say, while mode 0 reads
        // AppSettings(this).orientation.
        var value = if (orientationMode == 1 || orientationMode == 2) orientationMode
        else AppSettings(this).orientation
        requestedOrientation = when (value) {
            1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation and the no-title feature are applied before super.onCreate and
        // setContentView, because a window feature must be requested before content is added.
        updateOrientation()
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        MappedLogWriter.writeLog("enter ${javaClass.simpleName}")
        vm = createViewModel().apply {
            // Both observers are bound to this activity's lifecycle and stop delivering once it is
            // destroyed.
            dialogEvents.observe(this@BaseActivity) {
                handleUiState(it)
            }
            messageData().observe(this@BaseActivity) {
                handleMessage(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops callbacks for results that can no longer arrive here.
        resultCallbacks.clear()
        MappedLogWriter.writeLog("leave ${javaClass.simpleName}")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            resultCallbacks[requestCode]?.invoke(data)
        }
        // Removed whether or not it ran, so a cancelled or failed result discards the callback.
        resultCallbacks.remove(requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val denied = ArrayList<String>()
        // For example, [GRANTED, DENIED] gives false. An empty grantResults gives true. The
        // request code is not checked, so any permission result reaches the pending callback.
        grantResults.forEachIndexed { i, r ->
            if (r == PackageManager.PERMISSION_DENIED) denied.add(permissions[i])
        }
        pendingPermissionCallback?.invoke(denied.isEmpty())
    }

    override fun onStart() {
        super.onStart()
        updateOrientation()
    }

    fun showProgressDialog(
        text: String, onCancel: (() -> Unit)? = null
    ) {
        // The reuse path updates the existing views, replaces the Cancel listener, shows the
        // dialog and returns early. The !! asserts that the progress_dialog views are present.
        progressDialog?.let {
            val messageText = it.findViewById<TextView>(R.id.message)!!
            messageText.text = text
            val separator = it.findViewById<View>(R.id.separator)!!
            separator.visibility = if (onCancel != null) View.VISIBLE else View.GONE
            val btnCancel = it.findViewById<View>(R.id.cancel)!!
            if (onCancel != null) {
                btnCancel.visibility = View.VISIBLE
                btnCancel.setOnClickListener { _ ->
                    it.dismiss()
                    onCancel()
                }
            } else {
                btnCancel.visibility = View.GONE
            }
            it.show()
            return
        }
        val dialogView = layoutInflater.inflate(R.layout.progress_dialog, null)
        // Not cancelable, so only the Cancel button closes the dialog, and that button also runs
        // onCancel. Closing it this way keeps the reference, so a later call reuses the dialog.
        val dialog = AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create()
        val messageText = dialogView.findViewById<TextView>(R.id.message)
        messageText.text = text
        val separator = dialogView.findViewById<View>(R.id.separator)
        separator.visibility = if (onCancel != null) View.VISIBLE else View.GONE
        val btnCancel = dialogView.findViewById<View>(R.id.cancel)
        if (onCancel != null) {
            btnCancel.visibility = View.VISIBLE
            btnCancel.setOnClickListener {
                dialog.dismiss()
                onCancel()
            }
        } else {
            btnCancel.visibility = View.GONE
        }
        progressDialog = dialog
        dialog.show()
    }
}
