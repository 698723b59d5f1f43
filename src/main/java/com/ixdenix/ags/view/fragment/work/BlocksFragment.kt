/*
 * Lists field blocks and tracks near the current position, lets the user pick one on the map or in
 * the list, and hands it to a route screen. Position updates from the map state and the IMU call
 * queryNearbyBlocks, and the vm.plans observer redraws the map overlays and the sorted list from
 * whatever the model publishes. The selection lives in selectedIds and drives layer visibility,
 * barrier drawing, row highlighting and the confirm button. Confirming opens a choice dialog.
 * Starting fresh fills RouteModel directly, while reusing a record goes through vm.selectPlan and
 * the vm.plan observer, which reads openMode to pick the next fragment.
 */
package com.ixdenix.ags.view.fragment.work

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.BlockPlan
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.PlanParam
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.FlightAutoActivity
import com.ixdenix.ags.view.activity.MapVideoActivity as MapBaseActivity
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.fragment.MapBaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import config.AgricultureConfig
import app.device.PathCodec
import app.device.formatEstimate
import app.geo.CoordTransform.LatLng2
import app.geo.MappedLogWriter
import com.google.gson.Gson as JsonMapper
import app.map.MapCanvas
import app.map.MapCanvas.LayerEventListener
import com.scwang.smartrefresh.layout.api.RefreshLayout as RefreshView
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.color as R_color
import com.ixdenix.ags.R.string as StringRes
import route.RoutePoint
import ui.getScreenHeight
import app.viewmodel.AppModel
import app.viewmodel.BlocksModel
import app.viewmodel.RouteModel
import app.widget.BaseListAdapter

class BlocksFragment : MapBaseFragment(LayoutRes.fragment_work),
	LayerEventListener, View.OnTouchListener, View.OnClickListener,
	AdapterView.OnItemClickListener, com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

	private lateinit var vm: BlocksModel
	private lateinit var adapter: BlockAdapter
	private var gson = JsonMapper()
	/**
	 * Ids of the barrier layers drawn by drawBarriers, kept so the next call can remove them
	 * before it draws new ones.
	 */
	private var barrierIds = mutableListOf<String>()
	/**
	 * Unique ids of the chosen plans; they decide row backgrounds and layer visibility, and
	 * confirm is enabled only when exactly one is held.
	 */
	private var selectedIds: List<String> = emptyList()
	/**
	 * Latest IMU position; the locate button prefers it over nearbyPoint.
	 */
	private var selectedPoint: LatLng2? = null
	/**
	 * Latest map state position; a search refreshes plans only once this has been set.
	 */
	private var nearbyPoint: LatLng2? = null
	/**
	 * Set by the dialogs to 0 (last work) or 1 (last plan) for the vm.plan observer to pick a
	 * fragment; it stays -1 until a dialog choice sets it.
	 */
	private var openMode = -1

	// 拖动面板
	private var maxHeight = 0
	/**
	 * Raw Y of the finger and panel height at ACTION_DOWN; each move is measured from these, not
	 * from the previous move.
	 */
	private var lastTouchY = 0f
	private var initialHeight = 0

	/**
	 * Holds the row views so bindView does not look them up again for every bind.
	 */
	class BlockViewHolder(view: View) {
		val nameView =
			view.findViewById<TextView>(IdRes.itemName)
		val infoView =
			view.findViewById<TextView>(IdRes.itemInfo)
		val areaView =
			view.findViewById<TextView>(IdRes.itemArea)
		val statusView =
			view.findViewById<TextView>(IdRes.itemStatus)
		val iconView =
			view.findViewById<ImageView>(IdRes.itemIcon)
		val rootView = view
	}

	/**
	 * Renders BlockPlan rows; the row background follows selectedIds, so a selection change needs
	 * a notify to repaint.
	 */
	private inner class BlockAdapter(context: Context) :
		BaseListAdapter<BlockPlan, BlockViewHolder>
			(context, LayoutRes.item_work_block, emptyList()) {
		override fun createViewHolder(
			view: View
		) = BlockViewHolder(view)

		override fun bindView(
			data: BlockPlan,
			pos: Int,
			vh: BlockViewHolder
		) {
			vh.nameView.text = data.blockName
			vh.infoView.text =
				"${data.farmerName ?: getString(StringRes.nana)}/${data.farmerPhone ?: getString(StringRes.nana)}"
			vh.areaView.text =
				this@BlocksFragment.context!!.formatEstimate(data.area)
			vh.iconView.setImageResource(
				if (data.blockType == Block.TYPE_TRACK) {
					DrawableIds.track_icon
				} else {
					DrawableIds.block_icon
				}
			)

			// A plan with neither a server nor a local plan id has no record, so no status badge
			// is shown.
			if (data.localPlanId == 0L && data.planId == 0L) {
				vh.statusView.visibility = View.GONE
			} else {
				vh.statusView.visibility = View.VISIBLE
				// Both 100 and -1 count as done: workPercent 40 shows pending, while -1 shows
				// done.
				when (data.workPercent) {
					100 -> {
						vh.statusView
							.text = getString(StringRes.statusDone)
						vh.statusView.setBackgroundResource(DrawableIds.status_done_bg)
					}
					-1 -> {
						vh.statusView
							.text = getString(StringRes.statusDone)
						vh.statusView.setBackgroundResource(DrawableIds.status_done_bg)
					}
					else -> {
						vh.statusView
							.text = getString(StringRes.statusPending)
						vh.statusView.setBackgroundResource(DrawableIds.status_pending_bg)
					}
				}
			}
			vh.rootView.setBackgroundResource(
				if (isInSelection(data.uniqueId())) {
					R_color.selectedItem
				} else {
					android.R.color.transparent
				}
			)
		}

		fun findPlanById(
			name: String
		): BlockPlan? {
			// Linear search by uniqueId; returns null when the current items no longer hold that
			// id.
			return items.firstOrNull {
				it.uniqueId() == name
			}
		}

		/**
		 * Index of the first selected row, or -1 when no row is selected.
		 */
		fun findSelectedPosition(): Int {
			items.forEachIndexed { index, item ->
				if (isInSelection(item.uniqueId())) {
					return index
				}
			}
			return -1
		}
	}

	private fun updateNearbyPoint(newLoc: LatLng2) {
		nearbyPoint = newLoc
		// 未选中地块才优先更新列表
		if (vm.location == null) {
			queryNearbyBlocks(newLoc.lat, newLoc.lng)
		}
	}

	private fun queryNearbyBlocks(lat: Double, lng: Double) {
		MappedLogWriter.writeLog("nearbyBlock: $lat, $lng")
		// The vm.plans observer in initViews renders whatever list the model publishes.
		vm.loadPlansNear(lat, lng)
	}

	private fun showNearbyBlocks(plans: List<BlockPlan>) {
		// When neither plan has a work id, the newer createTime comes first. Otherwise a plan with
		// a work id precedes one without, and between two with ids the lower workPercent comes
		// first, so -1 sorts before 40. Ties return 0 and keep their order.
		adapter.setItems(plans.sortedWith(Comparator { o1, o2 ->
			if (o1.workId == 0L && o2.workId == 0L) {
				// 新建的排前
				if (o1.createTime > o2.createTime) {
					return@Comparator -1
				} else if (o1.createTime < o2.createTime) {
					return@Comparator 1
				}
			} else {
				// 有作业记录的排前, 进度低的排前
				if (o2.workId == 0L) {
					return@Comparator -1
				}
				if (o1.workId == 0L) {
					return@Comparator 1
				}
				val diff = o1.workPercent - o2.workPercent
				if (diff > 0) {
					return@Comparator 1
				} else if (diff < 0) {
					return@Comparator -1
				}
			}
			return@Comparator 0
		}))
		// A new list replaces the old selection, so the ids are cleared and confirm is disabled.
		selectedIds = emptyList()
		requireView().findViewById<ImageView>(IdRes.btnConfirm).isEnabled = false
		val boundaries = plans
		for (bnd in boundaries) {

			// Only the first path is drawn here as the outline; inner paths are drawn as barriers
			// on selection. A plan with no paths gets no layer but stays in the list.
			val paths = PathCodec.toPaths2D(bnd.boundary)
			if (paths.isEmpty()) {
				continue
			}

			val identity = bnd.uniqueId()

			// Blocks get a highlight polygon and every other type gets a warning line, both keyed
			// by uniqueId so selectBlocks can toggle them.
			if (bnd.blockType == Block.TYPE_BLOCK) {
				canvas.drawHighlight(identity, paths[0], true)
			} else {
				canvas.drawWarningLine(identity, paths[0])
			}
		}
		adapter.notifyDataSetChanged()
	}

	private fun drawBarriers(newBlocks: List<BlockPlan>) {
		// Old barrier labels are removed first, so switching the selection leaves no stale ones.
		barrierIds.forEach {
			canvas.removeLabel(it)
		}
		barrierIds.clear()
		newBlocks.forEach {
			val paths = PathCodec.toPaths2D(it.boundary)
			// Index 0 is skipped: a boundary of three paths yields the ids barrier1<id> and
			// barrier2<id>.
			for (size in 1 until paths.size) {
				val identity = "barrier$size${it.uniqueId()}"
				canvas.drawBarrier(identity,
					paths[size], false)
				barrierIds.add(identity)
			}
		}
	}

	private fun startBlockWork(
		block: BlockPlan
	) {
		// Shared AppModel state is set before RouteModel is filled, so the plan screen reads the
		// new block and no leftover comment.
		AppModel.workBlock = block
		AppModel.workCalib = PathCodec
			.toPoints3D(block.calibPoints)
		AppModel.workComment = ""

		// 启动作业
		val routeModel = ViewModelProvider(requireActivity())[RouteModel::class.java]
		val config = AgricultureConfig(
			requireContext())

		val geo2 = PathCodec.toPaths2D(block.boundary)
		routeModel.selectedIndex = 0
		routeModel.spacing = config.spacing
		// One default altitude per vertex of the outer boundary, so 5 vertices give 5 entries; the
		// boundary must hold at least one path for geo2[0].
		routeModel.distances = MutableList(geo2[0].size) {
			config.defaultAltitude
		}
		routeModel.updateLines(geo2, config.sprayWidth,
			config.sprayAngle
		)
		// Cleared so the plan screen does not show samples or hints from a previous block.
		routeModel.samplePointsLive.value = null
		routeModel.hintLive.value = null
		routeModel.recalc()
		AppModel.INSTANCE.setPendingId(null)
		AppModel.getDrone()?.setBreakpointEnabled(false)

		(activity as FlightAutoActivity).showFragment(PlanFragment(), true)
	}

	private fun startBlockNavi(
		block: BlockPlan
	) {
		// Tracks skip route planning: the track built by toPlan is parsed straight into navigation
		// points.
		AppModel.workBlock = block
		AppModel.workCalib = PathCodec
			.toPoints3D(block.calibPoints)
		AppModel.workPlan = toPlan(block)
		AppModel.workComment = ""

		// 启动导航
		val routeModel = ViewModelProvider(requireActivity())[RouteModel::class.java]
		val routePoints = PathCodec.parseBreaks(AppModel.workPlan.track)
		routeModel.naviPointsLive.value = routePoints
		AppModel.INSTANCE.setPendingId(null)
		AppModel.getDrone()?.setBreakpointEnabled(false)

		(activity as FlightAutoActivity).showFragment(PlanNaviFragment(), true)
	}

	// 由地块边界生成导航航线
	private fun toPlan(block: BlockPlan): Plan {
		val points = mutableListOf<RoutePoint>()
		// Each outer vertex becomes a route point. A per-vertex height from altitude[0] is applied
		// only when the list is present and the value is non-zero; otherwise the point keeps its
		// defaults.
		PathCodec.toPoints2D(block.boundary[0]).forEachIndexed { index, pt ->
			val point = RoutePoint(pt.lat, pt.lng, true, 1)
			point.code = 3
			val altitude = block.altitude
			if (altitude != null && altitude.isNotEmpty()) {
				val height = altitude[0][index].toFloat()
				if (height != 0f) {
					point.elevation = height
					point.height = height
				}
			}
			points.add(point)
		}
		val config = AgricultureConfig(requireContext())
		val track = PathCodec.toStrings(points)
		// Falls back to 4 when there is no track data or no value at that key.
		val speed = AppModel.INSTANCE.trackLive.value?.getValue(23) ?: 4f
		val plan = Plan(3, track, speed, config.flightHeight, config.swath,
			config.flowRate, config.mode, block.blockId, null)
		plan.localBlockId = block.localBlockId
		return plan
	}

	override fun initViews() {
		(activity as BaseActivity).setLightStatusBar(false)

		requireView()
			.findViewById<View>(IdRes.dragHandle)
			.setOnTouchListener(this)
		adapter = BlockAdapter(requireContext())
		// The panel can be dragged up to three quarters of the screen, for example 1440 px on a
		// 1920 px screen.
		maxHeight = getScreenHeight(requireContext()) * 3 / 4
		requireView().findViewById<SmartRefreshLayout>(IdRes.refreshLayout)
			.setOnLoadMoreListener(this)
		// Only load-more is wired; the refresh listener is cleared.
		requireView().findViewById<SmartRefreshLayout>(IdRes.refreshLayout)
			.setOnRefreshListener(null)

		requireView().findViewById<ListView>(IdRes.blockList)
			.adapter = adapter
		requireView().findViewById<ListView>(IdRes.blockList)
			.onItemClickListener = this
		requireView().findViewById<ImageView>(IdRes.btnLocate)
			.setOnClickListener(this)
		requireView().findViewById<ImageView>(IdRes.btnConfirm)
			.setOnClickListener(this)
		requireView().findViewById<ImageView>(IdRes.btnConfirm)
			.isEnabled = false
		canvas.addTapListener(this)

		observe(canvas.stateLiveData) {
			updateNearbyPoint(it)
		}
		// IMU fixes also trigger a query, but only while the model has no location set.
		observe(AppModel.getImuData()) {
			selectedPoint = LatLng2(it.latitude, it.longitude)
			// 未选中地块才优先更新列表
			if (vm.location == null) {
				queryNearbyBlocks(it.latitude, it.longitude)
			}
		}
		vm = ViewModelProvider(this)[BlocksModel::class.java]
		observe(vm.plans) {
			// Null lists are ignored. Otherwise all overlays and drone labels are cleared first,
			// because showNearbyBlocks only adds layers.
			it ?: return@observe
			// 渲染地图
			canvas.clearOverlays()
			droneCanvas.clearLabels()
			MappedLogWriter.writeLog("nearbyBlock: found ${it.size}")
			showNearbyBlocks(it)
			// Ends the load-more spinner that onLoadMore started.
			requireView().findViewById<SmartRefreshLayout>(IdRes.refreshLayout)
				.finishLoadMore()
			requireView().findViewById<ImageView>(IdRes.btnConfirm)
				.isEnabled = false
		}
		observe(vm.plan) { plan ->
			if (!vm.pending) {
				return@observe
			} else if (plan == null) {
				showToast(StringRes.noPlanSelected)
				return@observe
			} else if (selectedIds.isEmpty()) {
				return@observe
			}

			// 缓存架次任务
			val block =
				adapter.findPlanById(selectedIds[0])!!
			AppModel.workBlock = block
			AppModel.workPlan = plan
			AppModel.workCalib = PathCodec
				.toPoints3D(block.calibPoints)
			AppModel.workComment = vm.extra
			vm.pending = false

			// 根据作业类型切换界面
			val routeModel = ViewModelProvider(requireActivity())[RouteModel::class.java]

			// plan.param is JSON. When it parses, RouteModel is restored from its saved values;
			// when it is null, only startPoint and recalc apply.
			val paramObj = gson.fromJson(plan.param, PlanParam::class.java)
			val routePoints = PathCodec.parseBreaks(plan.track)
			if (routePoints.isNotEmpty()) {
				routeModel.startPoint = routePoints[0]
			}

			// curEdge, curRidge, curAngle
			if (paramObj != null) {
				routeModel.selectedIndex = paramObj.curEdge
				routeModel.spacing = paramObj.curRidge
				routeModel.angle = paramObj.curAngle
				routeModel.width = paramObj.curRadius
				routeModel.mode = paramObj.planType
				routeModel.distances = paramObj.edgeSafeDist.toMutableList()
				routeModel.offset = paramObj.barrierSafeDist
				val geo2 = PathCodec.toPaths2D(AppModel.workBlock.boundary)
				routeModel.updateLines(geo2, paramObj.barrierSafeDist,
					AgricultureConfig(requireContext()).sprayAngle,
				)
				routeModel.highlightLive.postValue(null)
				routeModel.samplePointsLive.postValue(null)
				routeModel.hintLive.postValue(null)
			}
			routeModel.recalc()
			lateinit var fragment: MapBaseFragment
			// openMode 0 resumes in WorkFragment with breakpoints on. openMode 1 opens
			// PlanFragment for blocks (WorkFragment when no params were saved) and
			// PlanNaviFragment for tracks, with breakpoints off.
			when (block.blockType) {
				Block.TYPE_BLOCK -> {
					when (openMode)
					{
						0 -> {
							fragment = WorkFragment()
							AppModel.getDrone()?.setBreakpointEnabled(true)
						}
						1 -> {
							fragment = if (paramObj == null) {
								WorkFragment()
							} else {
								PlanFragment()
							}
							AppModel.getDrone()?.setBreakpointEnabled(false)
						}
					}
				}
				Block.TYPE_TRACK -> {
					when (openMode)
					{
						0 -> {
							fragment = WorkFragment()
							AppModel.getDrone()?.setBreakpointEnabled(true)
						}
						1 -> {
							fragment = PlanNaviFragment()
							AppModel.getDrone()?.setBreakpointEnabled(false)
						}
					}
				}
			}

			// 跳转到目标界面
			(activity as FlightAutoActivity).showFragment(fragment, true)
		}

		// On search the keyword is stored on the model, plans refresh only if nearbyPoint is
		// known, and the keyboard is hidden. Every action returns true, so all editor actions are
		// consumed.
		requireView().findViewById<EditText>(IdRes.searchEdit).setOnEditorActionListener {
				_, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				val keyword =
					requireView().findViewById<EditText>(IdRes.searchEdit)
						.text.toString()
				vm.keyword = keyword
				if (nearbyPoint != null) {
					// 启动搜索
					vm.refreshPlans()
				}
				// 隐藏键盘
				val imm = requireContext().getSystemService(
					Context.INPUT_METHOD_SERVICE
				) as InputMethodManager
				if (imm.isActive) {
					imm.hideSoftInputFromWindow(
						requireView().findViewById<EditText>(IdRes.searchEdit)
							.applicationWindowToken, 0
					)
				}
				return@setOnEditorActionListener true
			}
			return@setOnEditorActionListener true
		}
	}

	override fun onStart() {
		super.onStart()

		(activity as MapBaseActivity).resetLayoutMode()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Pairs with addTapListener in initViews.
		canvas.removeTapListener(this)
	}

	override fun onItemClick(
		parent: AdapterView<*>?,
		view: View?,
		position: Int,
		id: Long
	) {
		// 显示选中的地块
		val block = adapter.getItem(
			position) as BlockPlan
		selectBlocks(listOf(block.uniqueId()), block.blockType)
	}

	private fun selectBlocks(
		identities: List<String>,
		type: Int
	) {
		// Hides the previously selected layers and shows the new ones, so only the selection's
		// outlines stay visible.
		selectedIds.forEach {
			canvas.setLayerVisible(it, false)
		}
		val blocks = mutableListOf<BlockPlan>()
		identities.forEach {
			canvas.setLayerVisible(it, true)
			adapter.findPlanById(it)?.let { plan ->
				blocks.add(plan)
			}
		}
		selectedIds = identities
		drawBarriers(blocks)
		// Invalidated so every row rebinds and picks up the new highlight; the list then scrolls
		// to the first selected row.
		adapter.notifyDataSetInvalidated()
		requireView().findViewById<ListView>(IdRes.blockList).smoothScrollToPosition(
			adapter.findSelectedPosition())
		canvas.fitLayers(identities)
		// 设置是否可选中
		requireView().findViewById<ImageView>(IdRes.btnConfirm)
			.isEnabled = (selectedIds.size == 1)
	}

	private fun isInSelection(identity: String): Boolean {
		return selectedIds.contains(identity)
	}

	override fun onTap(pt: LatLng2) {
		// 刷新选择结果
		selectBlocksExceptZones(canvas.getMarkerIdsAt(pt))
	}

	private fun selectBlocksExceptZones(
		identities: List<String>
	) {
		// Ids containing "zone" are dropped; a tap that hits only such ids leaves the selection
		// unchanged.
		val winner = identities.filter { !it.contains("zone") }
		if (winner.isNotEmpty()) {
			selectBlocks(winner, Block.TYPE_BLOCK)
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			IdRes.btnConfirm -> {
				// 本地开启作业
				onConfirmSelected()
			}
			IdRes.btnLocate -> {
				// 手动定位
				val mark = selectedPoint ?: nearbyPoint
				if (mark != null) {
					canvas.moveCamera(
						mark.lat, mark.lng, 15f)
				}
			}
		}
	}

	private fun onConfirmSelected() {
		// Acts only on a single selection; the !! lookup below assumes the list still holds that
		// id.
		if (selectedIds.size != 1) {
			return
		}
		// 开启作业
		val blockPlan =
			adapter.findPlanById(selectedIds[0])!!
		when (blockPlan.blockType) {
			Block.TYPE_BLOCK -> {
				showBlockDialog(blockPlan,
					blockPlan.workId,
					blockPlan.workPercent,
					blockPlan.additional ?: ""
				)
			}
			Block.TYPE_TRACK -> {
				showTrackDialog(blockPlan,
					blockPlan.workId,
					blockPlan.workPercent,
					blockPlan.additional ?: ""
				)
			}
		}
	}

	private fun showBlockDialog(
		block: BlockPlan,
		workId: Long,
		workP: Int,
		newAdditional: String
	) {
		Log.v("devtag", "block additional: $newAdditional")
		// 任务未启动：直接开启作业
		if (block.planId == 0L && block.localPlanId == 0L) {
			startBlockWork(block)
			return
		}
		// 有规划记录，提示用户选择作业类型
		val dialog: SingleChoiceDialog
		// Finished plans (100 or -1) get two items, where pos 0 reuses the last plan. Unfinished
		// ones get three: pos 0 resumes the last work with the additional text, pos 1 reuses the
		// plan, and pos 2 starts fresh.
		if (workP == 100 || workP == -1) {
			dialog = SingleChoiceDialog(requireContext(), "")
				.addItem(getString(StringRes.block_last_plan))
				.addItem(getString(StringRes.block_new_plan))
			dialog.setItemListener { pos, _ ->
				when (pos) {
					0 -> {
						vm.selectPlan(block)
						openMode = 1
					}
					1 -> startBlockWork(block)
				}
			}
		} else {
			dialog = SingleChoiceDialog(requireContext(), "")
				.addItem(getString(StringRes.block_last_work))
				.addItem(getString(StringRes.block_last_plan))
				.addItem(getString(StringRes.block_new_plan))
			dialog.setItemListener { pos, _ ->
				when (pos) {
					0 -> {
						vm.selectPlan(block, newAdditional)
						openMode = 0
					}
					1 -> {
						vm.selectPlan(block)
						openMode = 1
					}
					2 -> startBlockWork(block)
				}
			}
		}
		dialog.show()
	}

	private fun showTrackDialog(
		block: BlockPlan,
		workId: Long,
		workP: Int,
		newAdditional: String
	) {
		Log.v("devtag", "track additional: $newAdditional")
		// 任务未启动：直接开启作业
		if (block.planId == 0L && block.localPlanId == 0L) {
			startBlockNavi(block)
			return
		}
		// 有规划记录，提示用户选择作业类型
		val dialog: SingleChoiceDialog
		// Same choices as showBlockDialog, but a fresh start goes to startBlockNavi.
		if (workP == 100 || workP == -1) {
			dialog = SingleChoiceDialog(requireContext(), "")
				.addItem(getString(StringRes.block_last_plan))
				.addItem(getString(StringRes.block_new_plan))
			dialog.setItemListener { pos, _ ->
				when (pos) {
					0 -> {
						vm.selectPlan(block)
						openMode = 1
					}
					1 -> startBlockNavi(block)
				}
			}
		} else {
			dialog = SingleChoiceDialog(requireContext(), "")
				.addItem(getString(StringRes.block_last_work))
				.addItem(getString(StringRes.block_last_plan))
				.addItem(getString(StringRes.block_new_plan))
			dialog.setItemListener { pos, _ ->
				when (pos) {
					0 -> {
						vm.selectPlan(block, newAdditional)
						openMode = 0
					}
					1 -> {
						vm.selectPlan(block)
						openMode = 1
					}
					2 -> startBlockNavi(block)
				}
			}
		}
		dialog.show()
	}

	override fun onTouch(v: View?, event: MotionEvent?): Boolean {
		event ?: return true
		if (event.action == MotionEvent.ACTION_DOWN) {
			// 保存初始 Y 坐标
			lastTouchY = event.rawY
			// 保存初始高度
			initialHeight = requireView()
				.findViewById<LinearLayout>(IdRes.bottomPanel).measuredHeight
			return true
		}
		if (event.action == MotionEvent.ACTION_MOVE) {
			// rawY grows downward, so dragging up enlarges the panel: from 400 px, moving the
			// finger from 900 to 800 gives 500. The result is clamped between the drag handle
			// height and maxHeight.
			val heightChange = (event.rawY - lastTouchY).toInt()
			// 计算新的高度
			var newHeight = initialHeight - heightChange
			val minHeight = requireView().findViewById<View>(IdRes.dragHandle).measuredHeight
			if (newHeight < minHeight) {
				newHeight = requireView().findViewById<View>(IdRes.dragHandle).measuredHeight
			} else if (newHeight > maxHeight) {
				newHeight = maxHeight
			}
			// 更新面板高度
			val layoutParams =
				requireView().findViewById<LinearLayout>(
					IdRes.bottomPanel).layoutParams
			layoutParams.height = newHeight
			requireView().findViewById<LinearLayout>(
				IdRes.bottomPanel).layoutParams = layoutParams
			return true
		}
		return true
	}

	override fun onLoadMore(refresh: RefreshView) {
		// 从当前地图中心重新查询所在区域在线地块
		val pick = canvas.getCenter()
		if (pick != null) {
			queryNearbyBlocks(pick.lat, pick.lng)
		} else {
			refresh.finishLoadMore()
		}
	}
}
