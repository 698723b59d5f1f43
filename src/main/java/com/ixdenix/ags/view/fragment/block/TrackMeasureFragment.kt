/*
 * Collects a name and farmer contact for a newly measured track and uploads it as a single new
 * block. The view model comes from the activity scope, so its state is shared with other fragments
 * of the same activity rather than created here. On confirm, the upload runs in a background task,
 * its result is always shown, and the page closes whatever the result.
 */
package com.ixdenix.ags.view.fragment.block

import androidx.lifecycle.ViewModelProvider
import com.ixdenix.ags.R
import com.ixdenix.ags.view.dialog.TextInputDialog
import kotlinx.coroutines.delay
import app.repo.net.AgsNet
import app.viewmodel.TrackEditViewModel

/**
 * 轨迹测量页面。
 *
 * 用途：测量完成后填写名称与农户信息，并上传新作业块。
 * 适用范围：通过 ViewModelProvider(activity) 共享当前跟踪状态。
 */
class TrackMeasureFragment : TrackViewModelFragment(false, false) {

    override fun onConfirm() {
        TextInputDialog(requireContext(), getString(R.string.route_name)).apply {
            addHintOnlyField(getString(R.string.route_name_example))
            addTypedHintField(getString(R.string.work_block_detail_farmer_name), 1, true)
            addTypedHintField(getString(R.string.work_block_detail_farmer_phone), 2, true)
            setConfirmListener { views ->
                val name = views[0]
                val linkName = views[1].ifEmpty { null }
                val linkPhone = views[2].ifEmpty { null }
                // The tool type comes from toolType(), since there is no existing block to copy it
                // from.
                val senBlock = createBlock(name, toolType(), linkName, linkPhone)
                launchTask {
                    val result = AgsNet.uploadBlocks(listOf(senBlock))
                    showMessage(result)
                    finishPage()
                }
            }
        }.show()
    }

    override fun createViewModel(): TrackEditViewModel {
        return ViewModelProvider(requireActivity())[TrackEditViewModel::class.java]
    }

    override fun onViewReady() {
        launchTask {
            // Fitting happens after a 300 ms pause inside the task, not at the moment the view
            // reports ready.
            delay(300)
            canvas.fitAll()
        }
    }
}
