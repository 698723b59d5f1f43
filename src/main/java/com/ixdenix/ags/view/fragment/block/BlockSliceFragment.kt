/*
 * Lets the user cut one farm block into smaller blocks on the map and upload the result.
 * `initViews` decodes the block from the "block" JSON argument and draws its first path as the
 * highlighted outline and any further paths as barriers. It then seeds `SliceBlockModel` and
 * observes it for the current pieces and for whether slicing is allowed. Taps add custom labelled
 * points and marker clicks pick boundary vertices. Both go into one shared selection, and the
 * second pick triggers a cut through the two points. Submit builds the final blocks from the view
 * model, uploads them in a background task and closes the screen on success.
 */
package com.ixdenix.ags.view.fragment.block

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import callback.MarkerListener
import com.google.gson.Gson
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.MapVideoActivity
import com.ixdenix.ags.view.fragment.MapBaseFragment
import app.device.PathCodec
import app.geo.CoordTransform.LatLng2
import app.map.MapCanvas.LayerCallback
import app.map.MapCanvas.LayerEventListener
import app.repo.net.AgsNet
import app.viewmodel.SliceBlockModel

class BlockSliceFragment : MapBaseFragment(R.layout.einsenhower),
    View.OnClickListener, MarkerListener, LayerEventListener, LayerCallback {

    /**
     * Set from the argument in `initViews`; being lateinit, nothing may read it before that runs.
     */
    private lateinit var block: Block
    /**
     * Names picked so far, in pick order: "custom_<n>" for tapped points, canvas marker names for
     * boundary vertices; reaching two entries performs a cut.
     */
    private val selectedMarkers = mutableListOf<String>()
    /**
     * Tapped points; the n in "custom_<n>" indexes this list, so it must be cleared together with
     * `selectedMarkers`.
     */
    private val selectedPoints = mutableListOf<LatLng2>()
    /**
     * Vertices of the outer boundary, indexed by `canvas.getIndexFromName` to turn a marker name
     * into a point.
     */
    lateinit var pts: List<LatLng2>
    private lateinit var vm: SliceBlockModel
    /**
     * How many "block<i>" highlights the last `showBlocks` drew, so leftovers can be removed when
     * the count shrinks.
     */
    private var blockCount = 0

    override fun initViews() {
        block = Gson()
            .fromJson(requireArguments().getString("block"), Block::class.java)

        // With three paths this draws block0, barrier1 and barrier2; `paths[0]` must exist, so an
        // empty boundary throws here.
        val paths = PathCodec.toPaths2D(block.boundary)
        paths.forEachIndexed { index, poly ->
            if (index == 0) canvas.drawHighlight("block0", poly, true)
            else canvas.drawBarrier("barrier$index", poly, false)
        }
        canvas.updateLabels(paths[0])
        pts = paths[0]
        canvas.fitAll()

        view!!.findViewById<RelativeLayout>(R.id.ly_8demo)
            .setPadding(0, (activity as MapVideoActivity).getStatusBarHeight(), 0, 0)

        //确定分割
        view!!.findViewById<ImageView>(R.id.handoverProof).setOnClickListener(this)
        //提交
        view!!.findViewById<ImageView>(R.id.portraits).setOnClickListener(this)
        //返回
        view!!.findViewById<ImageView>(R.id.im_edge).setOnClickListener(this)

        canvas.addTapListener(this)
        canvas.addMarkerListener(this)

        vm = ViewModelProvider(this)[SliceBlockModel::class.java]
        // Seeded before the observers attach, so their first update can already contain the
        // original block.
        vm.addBlock(block)
        observe(vm.blocksLive) { showBlocks(it) }
        observe(vm.sliceableLive) { showEnabled(it) }
    }

    override fun check(): Boolean {
        return vm.isSliceable()
    }

    private fun addPoint(point: LatLng2) {
        // Read before the add, so the first tap becomes custom_0 / "C0" and the second custom_1 /
        // "C1".
        val index = selectedPoints.size
        selectedPoints.add(point)
        val name = "custom_$index"
        selectedMarkers.add(name)
        canvas.drawLabel(name, point.lat, point.lng, "C$index", 0x7fff0000)
        // A tap can also complete a pair begun by a marker click, since both share
        // `selectedMarkers`.
        if (selectedMarkers.size == 2) {
            applySelection()
        }
    }

    private fun handleMarkerClick(marker: String) {
        // Markers the canvas cannot index are ignored.
        if (canvas.getIndexFromName(marker) < 0) return
        toggleSelection(marker)
    }

    private fun doneSlice() {
        val blocks = vm.buildBlocks(block.blockName, block.blockType,
            block.groupId, block.farmerName, block.farmerPhone)
        launchTask {
            (activity as BaseActivity).showProgressDialog(getString(R.string.uploading))
            val result = AgsNet.uploadBlocks(blocks)

            //提交结果
            setUploadResult(result)

            vm.clear()
            (activity as BaseActivity).dismissProgressDialog()
        }
    }

    private fun findPoint(marker: String): LatLng2 {
        return if (marker.startsWith("custom")) {
            // "custom_" is seven characters, so "custom_1" yields selectedPoints[1].
            selectedPoints[marker.substring(7).toInt()]
        } else {
            pts[canvas.getIndexFromName(marker)]
        }
    }

    private fun toggleSelection(markerName: String) {
        val id = canvas.getIndexFromName(markerName)
        /*标记选中*/
        var index = selectedMarkers.indexOf(markerName)
        // A second click on a selected marker redraws it unselected with its 1-based number and
        // removes it from the selection.
        if (index >= 0) {
            canvas.addMarker(markerName, "${id + 1}", 0x7f00bfff, false)
            selectedMarkers.remove(markerName)
        } else {
            selectedMarkers.add(markerName)
            // The second pick cuts at once; it is not drawn as selected because `applySelection`
            // resets the selection anyway.
            if (selectedMarkers.size == 2) {
                applySelection()
            } else {
                canvas.addMarker(markerName, "${id + 1}", 0x7fff0000, true)
            }
        }
    }

    private fun applySelection() {
        // When more than 20 pieces exist an error is shown instead of cutting; a missing list
        // counts as 1. The selection is cleared in both cases.
        if ((vm.blocksLive.value?.size ?: 1) > 20) showError(R.string.irrotationality)
        else vm.sliceBlock(
                findPoint(selectedMarkers[0]),
                findPoint(selectedMarkers[1])
            )

        clearSelection()
    }

    private fun clearSelection() {
        //取消选中
        selectedMarkers.forEach {
            // Tapped points are removed outright, while boundary vertices are redrawn unselected
            // with their 1-based number.
            if (it.startsWith("custom")) {
                canvas.removeLabel(it)
            } else {
                canvas.addMarker(
                    it,
                    "${canvas.getIndexFromName(it) + 1}",
                    0x7f00bfff,
                    false
                )
            }
        }
        selectedMarkers.clear()
        selectedPoints.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are detached so the canvas stops calling into a fragment whose view is gone.
        canvas.removeTapListener(this)
        canvas.removeMarkerListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.handoverProof -> {
                // Reverts the most recent cut and drops any half-made selection.
                vm.undoLastSlice()
                clearSelection()
            }

            R.id.portraits -> doneSlice()

            R.id.im_edge -> canvas.fitAll()
        }
    }

    override fun onMarker(marker: String) = handleMarkerClick(marker)
    override fun onTap(pt: LatLng2) = addPoint(pt)

    private fun showBlocks(blocks: List<List<List<LatLng2>>>?) {
        if (blocks == null) return

        var index = 0
        // Only the first ring of each piece is highlighted, as block0, block1 and so on.
        blocks.forEach { points ->
            canvas.drawHighlight("block$index", points[0], true)
            index++
        }
        // If 3 pieces were shown and now 2 are, this removes "block2".
        for (i in index until blockCount) canvas.removeLabel("block$i")
        blockCount = index
    }

    /** The result of the upload: its message, or on success the screen closes. */
    private fun setUploadResult(result: String?) {
        if (result != null) showMessage(result) else finishPage()
    }

    private fun showEnabled(enabled: Boolean?) {
        // A missing value disables both buttons.
        view!!.findViewById<ImageView>(R.id.handoverProof).isEnabled =
            enabled ?: false
        view!!.findViewById<ImageView>(R.id.portraits).isEnabled =
            enabled ?: false
    }
}
