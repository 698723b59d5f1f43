/*
 * Runs the startup sequence: an update check, an optional download, then a fallback task before
 * finishing. The step field drives a small state machine that onStepResult and onStepFinished
 * branch on. A declined update, no update, or a finished download each lead to the fallback. When
 * the fallback ends, progress is cleared and the voice service may start.
 */
package com.ixdenix.ags.viewmodel.task

import app.device.Player
import app.device.UpdateChecker
import com.ixdenix.ags.R.string as StringRes
import settings.AppSettings
import viewmodel.ProgressTask
import voice.VoiceService

class MainCheckTask : ProgressTask() {

    /**
     * Holds 0 before start, then 1, 2 or 3 as set by start, startUpgradeDialog and
     * startFallbackTask.
     */
    private var step = 0

    private var downloadUrl = ""

    private fun finishCheck() {
        clearProgress()
        val appSettings = AppSettings(context)
        if (appSettings.voiceMode == 1) {
            VoiceService.start(context)
        }
    }

    private fun startUpgradeDialog(url: String) {
        step = 2
        val title = context.getString(StringRes.main_new_station)
        addTask(DownloadTask(url, title, null))
        super.start()
    }

    private fun startFallbackTask() {
        step = 3
        addTask(Player.Fallback())
        super.start()
    }

    override fun onStepResult(success: Boolean) {
        super.onStepResult(success)
        // Only the confirmation step branches here. The ends of steps 2 and 3 are handled in
        // onStepFinished.
        if (step != 1) {
            return
        }
        if (success) { // 确认要升级
            startUpgradeDialog(downloadUrl)
        } else { // 取消升级功能, 执行兜底的任务
            startFallbackTask()
        }
    }

    override fun onStepFinished(success: Boolean, result: String?) {
        when (step) {
            2 -> {
                // 升级任务已经完成, 不论是否成功都要执行兜底的任务
                if (success && result!!.endsWith("apk")) {
                    postResult(true, result)
                }
                startFallbackTask() // 执行兜底的任务
            }
            3 -> finishCheck()
        }
    }

    override fun start() {
        // Makes start effective once: any call after step is set returns at once.
        if (step > 0) {
            return
        }
        step = 1 // 等待确认是否升级
        addJob {
            UpdateChecker.checkStartupUpdate(context) { result, info ->
                if (result > 0) {
                    downloadUrl = info!!.url
                    val title = context.getString(StringRes.main_found_new_version)
                    postTitleMessage(title, info.version)
                } else {
                    startFallbackTask() // 执行兜底的任务
                }
            }
        }
    }
}
