/*
 * Shows an existing block's obstacles on a canvas and lets the user change its name and farmer
 * details before sending an update. The block field is lateinit, so onViewReady and onConfirm
 * depend on createViewModel having run first. createViewModel parses the block and seeds a view
 * model scoped to this fragment. The dialog's confirm handler sends the update in a background
 * task.
 */
package com.ixdenix.ags.view.fragment.block

import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.view.dialog.TextInputDialog
import app.device.PathCodec
import app.repo.net.AgsNet
import app.viewmodel.TrackEditViewModel

/**
 * 轨迹编辑页面。
 *
 * 用途：显示地块边界与障碍物轨迹，并允许编辑名称与农户信息后提交更新。
 * 输入输出：入参为 `block`（JSON 格式的 `Block`）；输出为更新后的块信息。
 */
class TrackEditFragment : TrackViewModelFragment(true, true) {
    private lateinit var block: Block

    override fun onConfirm() {
        TextInputDialog(context!!, getString(R.string.route_name)).apply {
            addTextField(block.blockName, block.blockName)
            //农户名
            addField((block.farmerName ?: ""), (block.farmerName ?: ""), 1, true)
            //农户电话
            addField((block.farmerPhone ?: ""), (block.farmerPhone ?: ""), 2, true)
            setConfirmListener { views ->
                val name = views[0]
                // A cleared farmer name or phone is sent as null, not as empty text.
                val linkName = views[1].ifEmpty { null }
                val linkPhone = views[2].ifEmpty { null }
                // The block keeps its existing tool, and only the name and contact fields are
                // replaced.
                val senBlock = createBlock(name, block.tool, linkName, linkPhone)
                launchTask {
                    val result = AgsNet.updateBlock(block.blockId, senBlock)
                    // A non-null result is shown as a message and the page stays open, while null
                    // closes it.
                    if (result != null)
                        showMessage(result)
                    else
                        finishPage()
                }
            }
        }.show()
    }

    override fun createViewModel(): TrackEditViewModel {
        // Throws if the "block" argument is missing, because of the non-null assertion on
        // arguments.
        block = Gson().fromJson(arguments!!.getString("block"), Block::class.java)
        val viewModel = ViewModelProvider(this)[TrackEditViewModel::class.java]
        viewModel.loadFromBlock(block)
        return viewModel
    }

    override fun onViewReady() {
        canvas.apply {
            // 第一条路径为边界本身，其余路径按障碍物绘制
            for ((i, path) in PathCodec.toPaths2D(block.boundary).withIndex()) {
                // Path 0 is skipped, so barrier names are one below the path index, for example
                // path 2 is drawn as "barrier1".
                if (i > 0)
                    drawBarrier("barrier${i - 1}", path, true)
            }
            fitAll()
        }
    }
}
