/*
 * Saves a freshly measured block from the activity-scoped MeasureBlockModel. The dialog collects a
 * name and optional farmer details, which go to AgsNet.uploadBlocks as a one-element list, and the
 * view is then reset.
 */
package com.ixdenix.ags.view.fragment.block

import androidx.lifecycle.ViewModelProvider
import com.ixdenix.ags.R
import app.repo.net.AgsNet
import app.viewmodel.MeasureBlockModel
import com.ixdenix.ags.view.dialog.TextInputDialog
import kotlinx.coroutines.delay

/** 任务区块扫描 - 录入区块名称、农户信息上传 */
class BlockMeasureFragment : BlockViewModelFragment(false, false) {
    override fun onAction() {
        TextInputDialog(requireContext(), getString(R.string.block_name))
            .addHintOnlyField(getString(R.string.block_name_example))
            .addTypedHintField(getString(R.string.work_block_detail_farmer_name), 1, true)
            .addTypedHintField(getString(R.string.work_block_detail_farmer_phone), 2, true)
            .setConfirmListener {
                val fieldName = it[0]
                val farmerName = it[1]; val farmerPhone = it[2]
                // measureType is passed in the tool position, and empty optional fields become
                // null.
                val toUpload = createBlock(fieldName, measureType, if (farmerName == "") null else farmerName, if (farmerPhone == "") null else farmerPhone)
                launchTask {
                    val errMsg = AgsNet.uploadBlocks(listOf(toUpload))
                    // The message is shown and reset runs whatever the upload returned.
                    showMessage(errMsg)
                    reset()
                }
            }
            .show()
    }

    /**
     * No fromBlock call here, so the model keeps whatever the activity's measurement holds.
     */
    override fun createViewModel(): MeasureBlockModel =
        ViewModelProvider(requireActivity())[MeasureBlockModel::class.java]

    /**
     * Waits 300 ms inside the task before fitting the canvas to its content.
     */
    override fun onReady() { launchTask { delay(300); getCanvas().fitAll() } }
}
