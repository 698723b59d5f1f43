/*
 * Shows one block, fetched by id, on a map with its details and actions. onCreate reads the
 * blockId extra, hides every action control and gives the id to the nested ViewModel, whose
 * onRelease loads the block through AgsNet and posts it to LiveData. The observer calls bindBlock,
 * which reveals the actions, fills the text fields and draws the boundary on the canvas. Every
 * click goes through the single onClick, which does nothing until a block has loaded. Deletes hand
 * their outcome back to the caller through finishWithResult.
 */
package com.ixdenix.ags.view.activity.blocks

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.ixdenix.ags.R
import app.resources2.UserSession.INSTANCE as UserSession
import app.base.MapBaseActivity
import com.google.gson.Gson
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.dialog.TextInputDialog
import app.repo.net.AgsNet
import ui.showToast
import ui.showToastRes
import app.device.formatDate
import app.device.formatEstimate
import app.device.PathCodec.toPaths2D
import viewmodel.BaseViewModel

/**
 * The activity is its own View.OnClickListener, so one onClick handles every control registered in
 * onCreate.
 */
class BlockInfoActivity : MapBaseActivity(R.layout.block_info), View.OnClickListener {
    private lateinit var vm: ViewModel
    /**
     * Starts as NORMAL. Only onClick changes it, and it then calls updateModeView so the layout
     * and icon match.
     */
    private var displayMode = DisplayMode.NORMAL

    enum class DisplayMode { FULL, NORMAL }

    override fun onRestart() {
        super.onRestart()
        // Asks the ViewModel again each time the activity comes back after being stopped, such as
        // on return from an activity started in onClick, so the shown block can change.
        vm.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives -1 when the extra is missing, and that value is passed to the ViewModel without a
        // check.
        val blockId = intent.getLongExtra("blockId", -1L)
        // Every action control starts hidden so nothing can be pressed before a block is bound.
        // showActionButtons reveals them later.
        findViewById<TextView>(R.id.deleteButton).visibility = View.GONE
        findViewById<TextView>(R.id.editButton).visibility = View.GONE
        findViewById<TextView>(R.id.shareButton).visibility = View.GONE
        findViewById<TextView>(R.id.sliceButton).visibility = View.GONE
        findViewById<TextView>(R.id.copyNameButton).visibility = View.GONE
        findViewById<View>(R.id.editGroup).visibility = View.GONE
        findViewById<View>(R.id.deleteGroup).visibility = View.GONE
        findViewById<View>(R.id.trackGroup).visibility = View.GONE
        findViewById<View>(R.id.infoGroup).visibility = View.GONE
        findViewById<TextView>(R.id.titleText).setText(R.string.blockInfoTitle)
        findViewById<TextView>(R.id.blockName).setOnClickListener(this)
        findViewById<ImageView>(R.id.modeSwitch).setOnClickListener(this)
        findViewById<ImageView>(R.id.refreshButton).setOnClickListener(this)
        findViewById<TextView>(R.id.deleteButton).setOnClickListener(this)
        findViewById<TextView>(R.id.shareButton).setOnClickListener(this)
        findViewById<TextView>(R.id.editButton).setOnClickListener(this)
        findViewById<TextView>(R.id.sliceButton).setOnClickListener(this)
        findViewById<TextView>(R.id.copyNameButton).setOnClickListener(this)
        vm = ViewModelProvider(this)[ViewModel::class.java]
        // The id is set before release so the load uses this activity's block.
        vm.blockId = blockId
        vm.block.observe(this) { bindBlock(it) }
        vm.release()
    }

    private fun showActionButtons() {
        findViewById<TextView>(R.id.shareButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.sliceButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.copyNameButton).visibility = View.VISIBLE
        findViewById<View>(R.id.trackGroup).visibility = View.VISIBLE
        findViewById<View>(R.id.infoGroup).visibility = View.VISIBLE
        // With no user in session, the edit and delete controls keep their current visibility,
        // which is hidden unless a user existed on an earlier bind.
        val userInfo = UserSession.userInfo
        if (userInfo != null) {
            val visibility = if (userInfo.hasUserManagePermission()) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.deleteButton).visibility = visibility
            findViewById<View>(R.id.deleteGroup).visibility = visibility
            findViewById<TextView>(R.id.editButton).visibility = visibility
            findViewById<View>(R.id.editGroup).visibility = visibility
        }
    }

    private fun copyBlock() {
        // The !! relies on onClick returning early while the block is still null.
        val block = vm.block.value!!
        TextInputDialog(this, getString(R.string.block_name))
            .addTextField(block.blockName, block.blockName)
            .setConfirmListener {
                // Renames the very object held in vm.block, so the renamed value stays there after
                // the upload.
                block.blockName = it[0]
                launchJob {
                    AgsNet.uploadBlocks(listOf(block))
                    showToastRes(this@BlockInfoActivity, R.string.copySuccess)
                }
            }.show()
    }

    private fun bindBlock(block: Block) {
        showActionButtons()
        findViewById<TextView>(R.id.blockNum).text = block.blockNum
        findViewById<TextView>(R.id.area).text = formatEstimate(this, block.area)
        findViewById<TextView>(R.id.regionName).text = block.regionName
        findViewById<TextView>(R.id.createTime).text = formatDate(block.createTime)
        findViewById<TextView>(R.id.blockName).text = block.blockName
        findViewById<TextView>(R.id.blockName).setTextColor(ContextCompat.getColor(this, R.color.primary))
        findViewById<TextView>(R.id.farmerName).text = block.farmerName ?: getString(R.string.notSet)
        findViewById<TextView>(R.id.farmerPhone).text = block.farmerPhone ?: getString(R.string.notSet)
        drawBoundary(block)
    }

    private fun drawBoundary(block: Block) {
        // A null or empty boundary draws nothing and skips fitAll, so the map keeps its previous
        // view.
        if (block.boundary.isNullOrEmpty()) return
        val path = toPaths2D(block.boundary)
        // Track blocks draw only their first path and cannot be sliced. The slice button and track
        // group are hidden again here, after showActionButtons revealed them.
        if (block.blockType == Block.TYPE_TRACK) {
            canvas.drawTrack("track", path[0])
            findViewById<TextView>(R.id.sliceButton).visibility = View.GONE
            findViewById<View>(R.id.trackGroup).visibility = View.GONE
        } else {
            // The first path is the outline, the rest are barriers
            canvas.drawHighlight("block", path[0], true)
            // Barrier layers are named by path index. A boundary with three paths gives one
            // outline plus barrier1 and barrier2.
            for (i in 1 until path.size) {
                canvas.drawBarrier("barrier$i", path[i], true)
            }
        }
        canvas.fitAll()
    }

    private fun updateModeView() {
        when (displayMode) {
            DisplayMode.FULL -> {
                findViewById<NestedScrollView>(R.id.scrollContainer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
            }

            DisplayMode.NORMAL -> {
                findViewById<NestedScrollView>(R.id.scrollContainer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE
            }
        }

        val iconRes = when (displayMode) {
            DisplayMode.FULL -> R.drawable.icon_fullscreen_exit
            DisplayMode.NORMAL -> R.drawable.icon_fullscreen
        }
        findViewById<ImageView>(R.id.modeSwitch).setImageResource(iconRes)
    }

    /**
     * Refresh only refits the view to the layers already drawn and does not reload the block.
     */
    private fun refreshLayers() {
        canvas.fitAll()
    }

    private fun deleteBlock(blockId: String) {
        launchJob {
            // A null result means the delete worked. Any other code is shown as a toast, unless it
            // is 599.
            val errorCode = AgsNet.deleteSomething(blockId)
            if (errorCode != null) {
                // Error code 599 offers a forced delete instead
                if (errorCode == "599") {
                    TextDialog(this@BlockInfoActivity, getString(R.string.forceDeleteBlockText))
                        .setOnOk { forceDeleteBlock(vm.blockId) }.show()
                } else showToast(this@BlockInfoActivity, errorCode)
            } else finishWithResult(RESULT_OK, "type", "delete", "blockId", blockId)
        }
    }

    /**
     * Takes the Long id from the ViewModel and turns it into a string only for the result extras.
     */
    private fun forceDeleteBlock(blockId: Long) {
        launchJob {
            val errorCode = AgsNet.deleteSortie(blockId)
            if (errorCode != null) showToast(this@BlockInfoActivity, errorCode)
            else finishWithResult(RESULT_OK, "type", "delete", "blockId", blockId.toString())
        }
    }

    override fun onClick(v: View?) {
        // Every click, including the mode switch and refresh, is refused with a toast until the
        // block has loaded.
        val block = vm.block.value ?: return showToastRes(this@BlockInfoActivity, R.string.dataNotReady)
        when (v?.id) {
            R.id.copyNameButton -> copyBlock()

            // The whole block goes to EditActivity as Gson JSON. Slice and edit differ only in the
            // mode extra.
            R.id.sliceButton -> startActivityWithParams(EditActivity::class.java, "block", Gson().toJson(block), "mode", "slice")

            R.id.editButton -> startActivityWithParams(EditActivity::class.java, "block", Gson().toJson(block), "mode", "edit")

            R.id.modeSwitch -> {
                displayMode = if (displayMode == DisplayMode.FULL) {
                    DisplayMode.NORMAL
                } else {
                    DisplayMode.FULL
                }
                updateModeView()
            }

            R.id.refreshButton -> refreshLayers()

            R.id.shareButton -> startActivityWithParams(BlockShareActivity::class.java, "blockId", vm.blockId.toString())

            R.id.deleteButton -> TextDialog(this, getString(R.string.text_dialog_delete_block), getString(R.string.textDialogDeleteBlockDetail))
                .setOnOk { deleteBlock(vm.blockId.toString()) }.show()
        }
    }

    override fun onBackPressed() {
        // Reports type null so the caller can tell a plain back press from a delete, which also
        // returns RESULT_OK.
        finishWithResult(RESULT_OK, "type", "null")
        super.onBackPressed()
    }

    class ViewModel : BaseViewModel() {
        val block = MutableLiveData<Block>()
        /**
         * Stays 0 until onCreate copies the intent extra into it.
         */
        var blockId: Long = 0

        override fun onRelease() {
            addJob {
                val (project, errorCode) = AgsNet.getBlock(blockId)
                // Errors go to message, and postValue lets the job post from any thread. A null
                // block with no error posts nothing, so the actions stay hidden.
                if (errorCode != null) message.postValue(errorCode)
                else if (project != null) this.block.postValue(project)
            }
        }
    }
}
