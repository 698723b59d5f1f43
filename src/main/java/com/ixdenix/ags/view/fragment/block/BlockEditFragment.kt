/*
 * Shows an existing block passed as JSON in the "block" argument and lets the user edit its name
 * and farmer details. createViewModel decodes the block and loads it into the activity-scoped
 * MeasureBlockModel. onReady draws the block's extra paths as barriers. onAction then sends the
 * edited fields to AgsNet.updateBlock.
 */
package com.ixdenix.ags.view.fragment.block

import androidx.lifecycle.ViewModelProvider
import com.ixdenix.ags.R
import app.device.PathCodec
import app.repo.net.AgsNet
import app.viewmodel.MeasureBlockModel
import com.google.gson.Gson
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.view.dialog.TextInputDialog

/** 任务区块信息查看/维护 */
class BlockEditFragment : BlockViewModelFragment(true, true) {

    /**
     * Set only in createViewModel, so onAction and onReady need that call to have run first,
     * because a lateinit read before it throws.
     */
    private lateinit var block: Block

    override fun onAction() {
        TextInputDialog(requireContext(), getString(R.string.block_name))
            .addTextField(text = block.blockName, hint = block.blockName)
            .addField(text = block.farmerName ?: "", hint = block.farmerName ?: getString(R.string.work_block_detail_farmer_name), inputType = 1, optional = true)
            .addField(text = block.farmerPhone ?: "", hint = block.farmerPhone ?: getString(R.string.work_block_detail_farmer_phone), inputType = 2, optional = true)
            .setConfirmListener {
                // The list follows the order the fields were added: name, farmer name, farmer
                // phone.
                val fieldName = it[0]
                val farmerName = it[1]; val farmerPhone = it[2]
                // Empty optional fields become null, and the block's existing tool is kept.
                val toUpdate = createBlock(fieldName, block.tool, if (farmerName == "") null else farmerName, if (farmerPhone == "") null else farmerPhone)
                launchTask {
                    val errMsg = AgsNet.updateBlock(block.blockId, toUpdate)
                    // On failure, the message is shown and nothing is reset.
                    if (errMsg != null) showMessage(errMsg) else reset()
                }
            }.show()
    }

    override fun createViewModel(): MeasureBlockModel {
        this.block = Gson().fromJson(requireArguments().getString("block"), Block::class.java)
        // Scoped to the activity, so other fragments of that activity get this same model
        // instance.
        val vm = ViewModelProvider(requireActivity())[MeasureBlockModel::class.java]
        vm.fromBlock(block)
        return vm
    }

    override fun onReady() {
        // Index 0 is the boundary and is skipped. Later paths are numbered from zero, so the path
        // at index 2 becomes "barrier1".
        val canvas = getCanvas()
        // 理论上如果存在禁区，那么工作区域1、禁区1、禁区2 ... 禁区m组成一个区块
        PathCodec.toPaths2D(block.boundary).forEachIndexed { index, pl ->
            // 第一条路径为区块边界，其它路径绘制为禁区
            if (index > 0) canvas.drawBarrier("barrier${index - 1}", pl, true)
        }
        canvas.fitAll()
    }
}
