/*
 * Shows a list of app and agriculture settings and writes each change back to AppSettings or
 * AgricultureConfig. populateList loads both stores, builds the parameter list, snapshots their
 * values and attaches the adapter. It also adds an offline-map action to the toolbar, which
 * onDestroyView removes. Orientation, phone accuracy and drone are saved as soon as they change.
 * The other settings open a confirm dialog: confirming stores and applies the value, and
 * cancelling restores the snapshot.
 */
package com.ixdenix.ags.view.fragment.settings

import android.content.Context
import android.view.View
import android.widget.ListView
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.OfflineMapActivity
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.fragment.ListBaseFragment
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.string as StringRes
import app.link.AppConfig
import app.video.ParamAdapter
import app.video.ParamAdapter.NumberParam
import app.video.ParamAdapter.ParamChangeListener
import app.video.ParamAdapter.ParamItem
import app.video.ParamAdapter.RadioParam
import config.AgricultureConfig
import settings.AppSettings
import voice.VoiceService
import app.base.ToolbarBaseActivity

class OthersFragment : ListBaseFragment(), ParamChangeListener {

    private lateinit var attachedView: View

    private lateinit var adapter: ParamAdapter

    private lateinit var config: AppSettings

    private lateinit var config2: AgricultureConfig

    private lateinit var params: Array<ParamItem>

    /**
     * Last confirmed value of each parameter, indexed by param.type. This works only because each
     * parameter's type equals its position in params.
     */
    private lateinit var savedValues: FloatArray

    /**
     * Starts VoiceService when voice is switched on and stops it when switched off.
     */
    private fun updateOfflineState(state: Boolean) {
        if (state) {
            VoiceService.start(requireContext())
        } else {
            VoiceService.stop()
        }
    }

    companion object

    /**
     * The first constructor number is the type that onParamChanged switches on and that indexes
     * savedValues, so it must match the array position (0 to 8). Orientation is shown only on a
     * phone controller. Video switch is shown only while video is 1. Video count also needs
     * AppConfig.isDualVideo().
     */
    private fun createParams(): Array<ParamItem> {
        return arrayOf(

            RadioParam(
                0, getString(StringRes.param_special_orientation),
                config.orientation, intArrayOf(0, 1, 2),
                resources.getStringArray(ArrayRes.param_orientation), AppConfig.isPhoneController()
            ),
            RadioParam(
                1, getString(StringRes.param_special_map),
                providerIndex(config.mapProvider), intArrayOf(0, 1, 2, 3),
                resources.getStringArray(ArrayRes.param_map_provider)
            ),

            RadioParam(
                2, getString(StringRes.param_special_voice), config.voice,
                intArrayOf(0, 1),
                resources.getStringArray(ArrayRes.param_switch)
            ),
            RadioParam(
                3, getString(StringRes.param_special_video), config.video,
                intArrayOf(0, 1),
                resources
                    .getStringArray(ArrayRes.param_switch)
            ),
            RadioParam(
                4, getString(StringRes.param_special_video_switch),
                config.videoSwitch, intArrayOf(0, 1),
                resources.getStringArray(ArrayRes.param_switch), config.video == 1
            ),
            RadioParam(
                5, getString(StringRes.param_special_video_num),
                config.videoNum, intArrayOf(0, 1), arrayOf(
                    "1", "2"
                ),
                config.video == 1 && AppConfig.isDualVideo()
            ), RadioParam(
                6,
                getString(StringRes.param_special_area),
                config.area, intArrayOf(0, 1, 2, 3, 4),
                resources.getStringArray(ArrayRes.param_area)
            ),
            NumberParam(
                7, getString(StringRes.param_special_phone_accuracy), config2.phoneAccuracy.toFloat(), 5.0f, 50.0f, 1.0f, 0
            ),
            RadioParam(
                8, getString(StringRes.param_special_drone),
                config.drone, intArrayOf(0, 1),
                resources.getStringArray(ArrayRes.param_switch)
            )
        )
    }

    /**
     * Inverse of providerIndex. Any index outside 1 to 3 becomes "amap".
     */
    private fun providerName(i: Int): String {
        return when (i) {
            1 -> "google"
            2 -> "h-res"
            3 -> "google.cn"
            else -> "amap"
        }
    }

    /**
     * An unrecognised stored provider shows as index 0. If that choice is then confirmed, it is
     * saved back as "amap".
     */
    private fun providerIndex(str: String): Int {
        return when (str) {
            "google" -> 1
            "h-res" -> 2
            "google.cn" -> 3
            else -> 0
        }
    }

    // Confirming keeps the new value and applies it; cancelling restores the saved one.
    private fun showParamDialog(param: ParamItem, onValueChanged: (ParamItem) -> Unit) {
        val context = requireContext()
        TextDialog(context, getString(StringRes.param_change_confirm, param.title, param.formatValue()))
            .setCancelable(false)
            .setOnOk {
                // Makes the confirmed value the new fallback, so a later cancel returns to it
                // rather than to the value loaded at start.
                savedValues[param.type] = param.value
                onValueChanged(param)
            }
            .setOnCancel {
                // Example: video changed from 0 to 1 and then cancelled is reset to 0 and redrawn.
                // Visibility of params[4] and params[5] changes only in the confirm path, so
                // nothing else needs undoing here.
                param.value = savedValues[param.type]
                adapter.notifyDataSetChanged()
            }
            .show()
    }

    /**
     * The offline map action shows only for "google", the one provider OfflineMapActivity downloads
     * for, and is hidden for the others.
     */
    private fun hideAttachedView() {
        attachedView.visibility = if (config.mapProvider == "google") View.VISIBLE else View.INVISIBLE
    }

    /**
     * Cases that return early save at once without a dialog. The rest set updateAction, which runs
     * only after the dialog is confirmed.
     */
    override fun onParamChanged(param: ParamItem) {
        val updateAction: (ParamItem) -> Unit
        when (param.type) {
            0 -> {
                // The activity re-reads orientation from the settings, so the value is stored
                // first. savedValues is never read for this type or for types 7 and 8.
                config.orientation = param.value.toInt()
                (requireActivity() as BaseActivity).updateOrientation()
                return
            }

            1 -> updateAction = {
                config.mapProvider = providerName(param.value.toInt())
                hideAttachedView()
            }

            2 -> updateAction = {
                val state = param.value.toInt()
                config.voice = state
                updateOfflineState(state == 1)
            }

            // Video switch and video count (params[4] and params[5]) are shown only while video is
            // on; video count also needs AppConfig.isDualVideo(), matching the initial visibility
            // in createParams.
            3 -> updateAction = {
                config.video = param.value.toInt()
                params[4].isVisible = it.value.toInt() == 1
                params[5].isVisible =
                    it.value.toInt() == 1 && AppConfig.isDualVideo()
                adapter.refresh()
            }


            4 -> updateAction = { config.videoSwitch = param.value.toInt() }
            5 -> updateAction = { config.videoNum = param.value.toInt() }
            6 -> updateAction = { config.area = param.value.toInt() }
            7 -> {
                // The accuracy is stored as an Int, so any fractional part of the float value is
                // dropped.
                config2.phoneAccuracy = param.value.toInt()
                return
            }

            8 -> {
                config.drone = param.value.toInt()
                return
            }

            else -> return
        }
        showParamDialog(param, updateAction)
    }

    /**
     * Order matters. config and config2 must exist before createParams reads them, and params
     * before the snapshot and adapter. hideAttachedView needs both attachedView and config.
     */
    override fun populateList(context: Context, list: ListView) {
        attachedView = (activity as ToolbarBaseActivity).addToolbarTextAction(StringRes.offline_map, {
            (activity as BaseActivity).startActivityWithParams(OfflineMapActivity::class.java)
        })
        config = AppSettings(context)
        config2 = AgricultureConfig(context)
        params = createParams()
        // Snapshot taken from the freshly built params, so it starts equal to the stored settings.
        savedValues = FloatArray(params.size) { i -> params[i].value }
        adapter = ParamAdapter(context, params)
        list.adapter = adapter
        // Listener is attached after the adapter is set on the list.
        adapter.setListener(this)
        hideAttachedView()
    }

    override fun onDestroyView() {
        // Removes the toolbar action added in populateList, so repeated view creation does not
        // leave extra actions behind.
        super.onDestroyView()
        (activity as ToolbarBaseActivity).removeViewOnToolbar(attachedView)
    }
}
