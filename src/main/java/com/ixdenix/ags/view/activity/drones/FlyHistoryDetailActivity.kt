/*
 * Shows one drone sortie's flight record. The ViewModel loads the sortie detail, the block
 * boundary and the flight track over the network and posts each one to LiveData, and observers set
 * up in onCreate fill the text fields and draw on the map canvases. The sorted track points become
 * originalLocus, which prepareLocus copies into pendingPoints. playFlyLocus then moves points one
 * by one into playedPoints inside a coroutine, waiting between them for their recorded time gap
 * scaled by playbackSpeed. Click handling also switches a full-map layout, cycles the playback
 * speed, calls the contact phone, flips between geometry sets and uploads a photo located by its
 * EXIF data or a fallback.
 */
package com.ixdenix.ags.view.activity.drones

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.base.MapBaseActivity
import app.device.Validators.instance as Validators
import app.device.formatDuration
import app.device.formatEstimate
import app.device.pickImages
import app.device.runTask
import app.device.PathCodec
import app.geo.CoordTransform
import app.geo.ExifReader.INSTANCE as ExifReader
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.DroneInfo
import com.ixdenix.ags.model.FlyHistoryDetail
import com.ixdenix.ags.model.FlyHistoryLocus
import com.ixdenix.ags.repo.net.model.MFGeometry
import device.protocol.PosRecord
import kotlinx.coroutines.delay
import ui.formatDate
import ui.formatNumber
import ui.isLandscape
import ui.showToast
import viewmodel.BaseViewModel
import java.util.LinkedList
import kotlin.math.pow

class FlyHistoryDetailActivity : MapBaseActivity(R.layout.activity_fly_history_detail, true),
    View.OnClickListener {
    /**
     * Holds the sortie keys and the loaded results, and posts them with postValue so the
     * activity's observers receive them on the main thread.
     */
    class ViewModel : BaseViewModel() {
        var sortieId: Long = 0//飞行序号
        var droneId: String = "" //无人机id
        val detailLiveData = MutableLiveData<FlyHistoryDetail>()
        val locusListLiveData = MutableLiveData<List<List<CoordTransform.LatLng2>>>()
        var blockType: Int = Block.TYPE_BLOCK//地块电子围栏类型
        val locusLiveData = MutableLiveData<FlyHistoryLocus>()
        /**
         * Loads in a fixed order inside one job: the detail, then the block boundary, then the
         * track. A detail error stops everything, while a block error is reported and the track is
         * still fetched. droneId and sortieId must be set first; onCreate assigns both just before
         * calling release().
         */
        override fun onRelease() {
            addJob {
                val (detail, err4) = AgsNet.getFlyHistoryDetail(
                    droneId,
                    sortieId
                )
                if (err4 != null) {
                    message.postValue(err4)
                    return@addJob
                }
                detailLiveData.postValue(detail)
                //地块电子围栏
                val blockId = detail?.blockId
                // A null or zero blockId means the sortie has no block, so no boundary is
                // requested.
                if (blockId != null && blockId != 0L) {
                    val (block, err1) = AgsNet.getBlock(blockId)
                    if (err1 != null) {
                        message.postValue(err1)
                    } else if (block != null) {
                        // blockType is assigned before the paths are posted, so the
                        // locusListLiveData observer, which reads vm.blockType, picks the matching
                        // drawing style.
                        blockType = block.blockType
                        locusListLiveData.postValue(PathCodec.toPaths2D(block.boundary))
                    }
                }
                //飞行轨迹
                val (warper, err) = AgsNet.getFlyHistoryLocus(droneId, sortieId)
                // A track response without a sortie posts nothing, which leaves playback empty.
                if (err != null) {
                    message.postValue(err)
                } else if (warper != null) {
                    warper.sortie?.let {
                        locusLiveData.postValue(it)
                    }
                }
            }
        }
    }

    private lateinit var vm: ViewModel

    /**
     * A track point for drawing and playback. Differences in recordTime set the wait between
     * points, and sprayRate goes with the drone position to setArrowStyle.
     */
    private class LocusPoint(lat: Double, lng: Double, val sprayRate: Float, val recordTime: Long) :
        CoordTransform.LatLng2(lat, lng)

    enum class DisplayMode { FULL, NORMAL }//显示模式
    private var displayMode = DisplayMode.NORMAL
    /**
     * Both bounds are captured once by updateLayoutMode, on its first call, and are not recomputed
     * after that.
     */
    private var fullBounds: Rect? = null
    private var normalBounds: Rect? = null
    /**
     * playing stays true while the playback coroutine runs; paused is the signal that ends its
     * loop.
     */
    private var playing = false
    private var paused = false//暂停
    private val speedLevels = 4//播放速度等级（0-1倍速，1-2倍速，2-4倍速，3-8倍速）
    /**
     * Multiplies each recorded gap and equals 1/2^speedIndex, so index 3 gives 0.125 and a 1000 ms
     * gap becomes 125 ms.
     */
    private var playbackSpeed = 1.0f//播放速度
    private var speedIndex = 0//播放速度等级索引
    /**
     * Filled from the sorted track response and used as the source for every playback rewind.
     */
    private var originalLocus: MutableList<LocusPoint> = ArrayList()//飞行轨迹点
    /**
     * The head of pendingPoints is the next point to show. Each step moves it to the tail of
     * playedPoints, so during a run the two lists together hold the whole track in order.
     */
    private val pendingPoints = LinkedList<LocusPoint>()//待播放
    private val playedPoints = LinkedList<LocusPoint>()//已播放
    /**
     * phone stays empty until the detail arrives, and until then the call button fails the phone
     * check.
     */
    private var phone = ""//电话号码
    /**
     * Passed to setGeometries with every geometry set; showGeometries sets both to the same value.
     */
    private var centerX = 0.0
    private var centerY = 0.0
    /**
     * Each flip click inverts this value; true shows the primary geometry set.
     */
    private var flipped = false
    private var geometries: List<MFGeometry>? = null
    private var fallbackGeometries: List<MFGeometry>? = null

    private var sprayWidth = 1.0f//喷洒幅宽
    private var droneInfos: List<DroneInfo>? = null //无人机飞行航点信息
    private var avgFlowSpeed = 0f//平均流量
    private var avgXSpeed = 0f//平均速度
    private var avgHeight = 0f//平均高度

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 从Intent中获取多个参数
        val droneId = intent.getStringExtra("extra_drone_id") ?: ""
        val sortieId = intent.getLongExtra("extra_sortie_id", -1)
        // Both extras are required. An empty drone id, or a sortie id left at the -1 default,
        // shows an error toast and closes the screen. Observers are registered before vm.release()
        // so that the results posted by the load reach them.
        if (!TextUtils.isEmpty(droneId) && sortieId != -1L) {
            findViewById<TextView>(R.id.ptvTitle).setText(R.string.fly_history_detail)
            findViewById<ImageView>(R.id.btnPlayOrStop).setOnClickListener(this)
            findViewById<TextView>(R.id.btnSpeed).setOnClickListener(this)
            findViewById<TextView>(R.id.btnPhone).setOnClickListener(this)
            findViewById<ImageView>(R.id.btnFull).setOnClickListener(this)
            findViewById<ImageView>(R.id.btnFlipGeometry).setOnClickListener(this)
            findViewById<TextView>(R.id.uploadPhoto).setOnClickListener(this)
            vm = ViewModelProvider(this)[ViewModel::class.java]
            // Null messages are ignored.
            vm.message.observe(this) {
                if (it != null) {
                    showToast(this, it)
                }
            }
            vm.detailLiveData.observe(this) {
                val date1 = formatDate(it.startTime, "yyyy/MM/dd HH:mm")
                val date2 = formatDate(it.endTime, "HH:mm")
                // The start shows the full date and time, while the end shows only the time, as in
                // "2024/01/02 08:00-09:30".
                findViewById<TextView>(R.id.tvStartTimeAndEndTimeValue).text = "$date1-$date2"//开始时间与结束时间
                findViewById<TextView>(R.id.tvOrderValue).text = "${it.workId}"//作业单号
                findViewById<TextView>(R.id.tvSortieNoValue).text = "$sortieId"//飞行序号
                findViewById<TextView>(R.id.tvOperationModeValue).text =
                    getString(if (it.isAuto) R.string.auto else R.string.manual)//飞行方式
                findViewById<TextView>(R.id.tvOprAreaValue).text = it.region.detailName//作业区域
                findViewById<TextView>(R.id.tvAreaValue).text = "--"//飞行面积
                findViewById<TextView>(R.id.tvBlockNumValue).text = it.blockNum ?: "--"//地块编号
                findViewById<TextView>(R.id.tvSprayDistanceValue).text =
                    formatEstimate(this, it.sprayRange)//喷洒距离
                findViewById<TextView>(R.id.tvSprayAmountValue).text =
                    getString(R.string.jin, formatNumber(it.sprayCapacity, 1))//喷洒量
                findViewById<TextView>(R.id.tvAccountValue).text = it.accountName//飞控账号
                findViewById<TextView>(R.id.tvTeamValue).text = it.groupName ?: "--"//所属团队
                findViewById<TextView>(R.id.tvOperatorValue).text = it.operUserName//操作手
                findViewById<TextView>(R.id.tvDroneIdValue).text = droneId//无人机id
                phone = it.concatPhone ?: ""//联系电话
                val task = it.task
                if (task != null) {
                    findViewById<TextView>(R.id.tvTaskNameValue).text = task.taskName
                    findViewById<TextView>(R.id.tvTaskNoValue).text = task.taskNum
                    // Crop names and work-type names are joined with commas, so crops A and B give
                    // "A,B". A null list shows "--", but an empty list shows an empty string.
                    var cropValue = "--"
                    task.crops?.let { crops ->
                        cropValue = ""
                        for (crop in crops) {
                            cropValue += (if (cropValue == "") "" else ",") + crop.cropName
                        }
                    }
                    findViewById<TextView>(R.id.tvCropValue).text = cropValue
                    var operationTypeValue = "--"
                    task.workTypes?.let { types ->
                        operationTypeValue = ""
                        for (type in types) {
                            operationTypeValue += (if (operationTypeValue == "") "" else ",") + type.workTypeName
                        }
                    }
                    findViewById<TextView>(R.id.tvOperationTypeValue).text = operationTypeValue
                } else {
                    findViewById<TextView>(R.id.tvTaskNameValue).text = "--"
                    findViewById<TextView>(R.id.tvTaskNoValue).text = "--"
                    findViewById<TextView>(R.id.tvCropValue).text = "--"
                    findViewById<TextView>(R.id.tvOperationTypeValue).text = "--"
                }
            }
            vm.locusListLiveData.observe(this) {
                //电子围栏
                if (vm.blockType == Block.TYPE_BLOCK) {
                    canvas.drawMultiLine("block", it)
                    updatePoints(it[0], true)
                } else {
                    canvas.drawWarningLine("block", it[0])
                    updatePoints(it[0], false)
                }
                canvas.fitAll()
            }
            vm.locusLiveData.observe(this) {
                //喷洒幅宽
                findViewById<TextView>(R.id.tvSprayWidthValue).text = "${it.sprayWidth} m"
                sprayWidth = it.sprayWidth
                if (it.droneInfos?.isNotEmpty() == true) {
                    // The points are sorted by recordTime so that each playback gap is the
                    // difference between consecutive times.
                    droneInfos = it.droneInfos?.sortedBy { it.recordTime }//无人机飞行航点信息、按时间排序
                    droneInfos?.forEach { item ->
                        originalLocus.add(
                            LocusPoint(
                                item.lat,
                                item.lng,
                                item.mha,
                                item.recordTime
                            )
                        )
                        avgFlowSpeed += item.flowSpeed//平均流量
                        avgXSpeed += item.xspeed//平均速度
                        avgHeight += item.height//平均高度
                    }
                    // Each average is the sum over the points divided by their count, so heights 2
                    // and 4 give 3.0. These are only computed for a non-empty list; otherwise they
                    // stay 0.
                    avgFlowSpeed /= droneInfos?.size!!
                    avgHeight /= droneInfos?.size!!
                    avgXSpeed /= droneInfos?.size!!
                }
                findViewById<TextView>(R.id.tvWorkTimeValue).text =
                    formatDuration(it.timeLength, true)//作业时长
                // Divides the spray capacity by timeLength/60, so a capacity of 12 over 360 gives
                // 12/6 = 2.0.
                findViewById<TextView>(R.id.tvavgSpeedValue).text =
                    String.format("%.1f", it.sprayCapacity / (it.timeLength / 60.0))//每分钟平均喷洒量
                findViewById<TextView>(R.id.tvHighValue).text = String.format("%.1f", avgHeight)//平均高度
                findViewById<TextView>(R.id.tvSpeedValue).text = String.format("%.1f", avgXSpeed)//平均速度
                // 轨迹回放
                prepareLocus()
                // prepareLocus has just run on the filled track, so the progress bar max and the
                // drone's start point use the new points. When polygon data is present, the
                // task-name title is relabelled and the spray-amount field shows the polygon
                // count.
                if (it.posData?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tvTaskNameTitle).text = getString(R.string.poly_count)
                    findViewById<TextView>(R.id.tvSprayAmountValue).text =
                        it.posData!!.size.toString()//多边形个数
                    parseGeometries(it.posData!!)
                }
                canvas.fitAll()
            }
            vm.droneId = droneId
            vm.sortieId = sortieId
            vm.release()
        } else {
            val tips = getString(R.string.fly_his_err)
            showToast(this, tips)
            finish()
        }
    }

    /**
     * Moves the drone marker on droneCanvas and sets its arrow from the spray rate; every caller
     * passes style 3.
     */
    private fun placeDrone(lat: Double, lng: Double, rate: Float, style: Short) {
        droneCanvas.setDronePosition(CoordTransform.LatLng2(lat, lng))
        droneCanvas.setArrowStyle(rate, style)
    }

    private fun drawOriginalLocus() {
        // Draws the full track at width 8.0f in the original-track colour. Nothing is drawn for an
        // empty track.
        if (originalLocus.size > 0) {
            canvas.drawLineWithWidth("fly", originalLocus, ContextCompat.getColor(this, R.color.locus_original), 8.0f)
        }
    }

    private fun drawPlayedLocus() {
        // Draws only the points shown so far, in the played colour over the full track.
        if (playedPoints.size > 0) {
            canvas.drawLineWithWidth("flyed", playedPoints, ContextCompat.getColor(this, R.color.locus_played), 8.0f)
        }
    }

    /**
     * 解析多边形数据：每项为“名称:坐标列表”，坐标以“,”分隔
     */
    private fun parseGeometries(polyData: List<String>) {
        // Each item is split at ":" and only the part after the first colon is used, so
        // "P1:1.0,2.0" passes ["1.0","2.0"] to PosRecord.parse. A single item without a colon
        // abandons the whole list, and updateCenters is then not called even for the good items
        // before it.
        val validPoints = mutableListOf<PosRecord>()
        for (item in polyData) {
            val ll = item.split(":")
            if (ll.size < 2) {
                // 数据格式错误
                return
            }
            val data = ll[1].split(",").toTypedArray()
            val point = PosRecord.parse(data)
            validPoints.add(point)
        }
        if (validPoints.isNotEmpty()) {
            updateCenters(validPoints)
        }
    }

    private fun playFlyLocus() {
        // Works as a play/pause toggle. When idle, it starts a coroutine that keeps showing the
        // next pending point until paused is set. When running, it only sets paused, and the loop
        // sees that after its current delay ends, so playing stays true until then. A pause keeps
        // pendingPoints, so the next start resumes where playback stopped.
        if (!playing) {
            findViewById<ImageView>(R.id.btnPlayOrStop).setImageResource(R.drawable.ic_pause)
            paused = false
            playing = true
            launchJob {
                while (!paused) {
                    if (pendingPoints.size > 0) {
                        //无人机
                        placeDrone(
                            pendingPoints.get(0).lat,
                            pendingPoints.get(0).lng,
                            pendingPoints.get(0).sprayRate,
                            3
                        )
                        //已播放航点数据
                        playedPoints.add(pendingPoints.removeFirst())
                        // Progress is the number of points shown so far, which matches the max set
                        // in prepareLocus.
                        findViewById<ProgressBar>(R.id.progressBar).progress =
                            (originalLocus.size - pendingPoints.size) // 更新进度条
                        //已播放轨迹
                        drawPlayedLocus()
                        if (pendingPoints.size > 0) {
                            // The wait before the next point is its recorded gap times
                            // playbackSpeed. The speed is read at every step, so a change takes
                            // effect at the next point: a 2000 gap at 4X (0.25) waits 500 ms. No
                            // wait follows the last point.
                            val interval =
                                pendingPoints.get(0).recordTime - playedPoints.get(playedPoints.size - 1).recordTime
                            delay((interval.toFloat() * playbackSpeed).toLong())
                        }
                    } else {
                        // Reaching the end stops the loop and rewinds the queues, so the next play
                        // starts again from the first point.
                        paused = true
                        prepareLocus()
                    }
                }
                // The flags are reset after the loop so that a later tap starts a new coroutine.
                playing = false
                paused = false
                findViewById<ImageView>(R.id.btnPlayOrStop).setImageResource(R.drawable.ic_play)
            }
        } else {
            findViewById<ImageView>(R.id.btnPlayOrStop).setImageResource(R.drawable.ic_play)
            paused = true
        }
    }

    private fun prepareLocus() {
        // Rewinds playback. It clears pendingPoints, then for a non-empty track resets the
        // progress bar, places the drone on the first point, redraws the full track and refills
        // the queue with every point. For an empty track the queue stays empty and playedPoints is
        // left unchanged.
        pendingPoints.clear()
        if (originalLocus.size > 0) {
            findViewById<ProgressBar>(R.id.progressBar).max = originalLocus.size
            findViewById<ProgressBar>(R.id.progressBar).progress = 0 // 更新进度条
            //无人机
            placeDrone(
                originalLocus.get(0).lat,
                originalLocus.get(0).lng,
                originalLocus.get(0).sprayRate,
                3
            )
            //原始轨迹
            drawOriginalLocus()
            pendingPoints.addAll(originalLocus) //待播放
            playedPoints.clear() //已播放
        }
    }

    private fun toggleGeometry() {
        flipped = !flipped
        // The first flip shows the primary set; later flips alternate it with the fallback set.
        if (flipped) showPrimaryGeometry() else showFallbackGeometry()
    }

    private fun showPrimaryGeometry() {
        // Uses the cached geometries when present. Otherwise, once the block paths have loaded, it
        // hands them to showOriginGraph in a job. If neither exists, nothing happens.
        val currentGeometries = geometries
        if (currentGeometries != null) {
            droneCanvas.setGeometries(currentGeometries, centerX, centerY)
        } else {
            vm.locusListLiveData.value?.let {
                launchJob { showOriginGraph(it, this@FlyHistoryDetailActivity) }
            }
        }
    }

    /** The geometries to show on the first flip, drawn now; each cell is size metres wide. */
    internal fun showGeometries(graph: List<MFGeometry>, size: Double) {
        // Caching the graph lets later flips reuse it instead of calling showOriginGraph again.
        geometries = graph
        centerX = size
        centerY = size
        droneCanvas.setGeometries(graph, centerX, centerY)
    }

    private fun showFallbackGeometry() {
        // Does nothing while fallbackGeometries is null.
        fallbackGeometries?.let {
            droneCanvas.setGeometries(it, centerX, centerY)
        }
    }

    private fun pickImageAndUpload() {
        // Picks one image under request code 1001 and uploads it with a time and a position. A
        // null or zero EXIF coordinate is replaced from the fallback location.
        pickImages(this, 1, 1001, false) { requestCode, uris ->
            if (requestCode == 1001) {
                //作业照片
                if (uris.isNotEmpty()) {
                    val fileUrl = uris[0]
                    val exifResult = ExifReader.readExif(fileUrl)
                    Log.v("FlyHistory", "exif_info:$exifResult")
                    // With no phone location and an empty track, there is no fallback location.
                    val location = canvas.stateLiveData.value ?: originalLocus.firstOrNull()
                    // The time is null when the photo has no EXIF time and the detail has not
                    // loaded yet.
                    val time = exifResult.time ?: vm.detailLiveData.value?.startTime?.plus(
                        1000 // 若获取不到照片拍摄时间，默认使用飞行开始时间+1000毫秒
                    )
                    val droneIdValue = vm.droneId
                    val convertTime = time
                    val longitude =
                        if (exifResult.longitude == null || exifResult.longitude == 0.0 || exifResult.longitude == -0.0) {
                            location?.lng ?: 0.0 // 若没有经度，使用手机位置或第一个轨迹点的经度
                        } else {
                            exifResult.longitude
                        }
                    val latitude =
                        if (exifResult.latitude == null || exifResult.latitude == 0.0 || exifResult.latitude == -0.0) {
                            location?.lat ?: 0.0 // 若没有纬度，使用手机位置或第一个轨迹点的纬度
                        } else {
                            exifResult.latitude
                        }
                    // The upload is refused when the drone id is empty, no time was found, or
                    // either coordinate ends up 0.0, so a real coordinate of exactly zero is
                    // refused too.
                    if (droneIdValue.isEmpty() || convertTime == null || latitude == 0.0
                        || longitude == 0.0
                    ) {
                        showToast(this, getString(R.string.fly_upload_image_not_time))//图片无拍摄时间或位置
                    } else {
                        // Runs the upload as a task; only an error is reported to the user.
                        runTask {
                            val (_, err) = AgsNet.uploadFlyImage(
                                droneIdValue,
                                convertTime,
                                longitude, //经度
                                latitude, //纬度
                                fileUrl
                            )
                            if (err != null) {
                                showToast(this@FlyHistoryDetailActivity, err)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置显示模式
     */
    private fun updateLayoutMode() {
        // The bounds of flMap and flMapContainer are captured on the first call and kept, so they
        // reflect the layout before any mode switch. FULL hides the parameter panel and spacer and
        // gives the map the container's captured size. NORMAL shows them again and restores the
        // map's captured width in landscape or its height in portrait, filling the other
        // dimension.
        if (fullBounds == null) {
            fullBounds =
                Rect(
                    findViewById<View>(R.id.flMap).left,
                    findViewById<View>(R.id.flMap).top,
                    findViewById<View>(R.id.flMap).right,
                    findViewById<View>(R.id.flMap).bottom,
                )
        }
        if (normalBounds == null) {
            normalBounds =
                Rect(
                    findViewById<View>(R.id.flMapContainer).left,
                    findViewById<View>(R.id.flMapContainer).top,
                    findViewById<View>(R.id.flMapContainer).right,
                    findViewById<View>(R.id.flMapContainer).bottom,
                )
        }
        when (displayMode) {
            DisplayMode.FULL -> {
                findViewById<LinearLayout>(R.id.llParam).visibility = View.GONE
                findViewById<View>(R.id.viewSpace).visibility = View.GONE
                normalBounds?.let {
                    findViewById<View>(R.id.flMap).layoutParams =
                        LinearLayout.LayoutParams(it.width(), it.height())
                }
            }
            DisplayMode.NORMAL -> {
                findViewById<LinearLayout>(R.id.llParam).visibility = View.VISIBLE
                findViewById<View>(R.id.viewSpace).visibility = View.VISIBLE
                fullBounds?.let {
                    val layoutParams = if (isLandscape(this)) {
                        LinearLayout.LayoutParams(it.width(), ViewGroup.LayoutParams.MATCH_PARENT)
                    } else {
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it.height())
                    }
                    findViewById<View>(R.id.flMap).layoutParams = layoutParams
                }
            }
        }
        val res = when (displayMode) {
            DisplayMode.FULL -> R.drawable.ic_exit_full_screen
            DisplayMode.NORMAL -> R.drawable.ic_full_screen
        }
        // The icon shows the action that leaves the current mode.
        findViewById<ImageView>(R.id.btnFull).setImageResource(res)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnFull -> {
                displayMode =
                    if (displayMode == DisplayMode.FULL) DisplayMode.NORMAL else DisplayMode.FULL
                updateLayoutMode()
            }
            R.id.btnPlayOrStop -> {
                playFlyLocus()
            }
            R.id.btnSpeed -> {
                // Cycles through 0, 1, 2 and 3 and then wraps, giving the labels 1X, 2X, 4X, 8X
                // and back to 1X. For example, index 2 gives a playbackSpeed of 1/4 = 0.25 and the
                // label "4X".
                speedIndex = (speedIndex + 1) % speedLevels//0，1，2，3
                playbackSpeed = 1.0f / 2.0.pow(speedIndex.toDouble()).toInt()
                findViewById<TextView>(R.id.btnSpeed).text = "${(1.0 / playbackSpeed).toInt()}X"
            }
            R.id.btnPhone -> {
                // The call starts only when CALL_PHONE is granted and phone passes
                // Validators.isPhone. ACTION_CALL places the call directly instead of opening the
                // dialer.
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE)) { allGranted ->
                    if (allGranted) {//已授予拨打电话权限
                        if (Validators.isPhone(phone)) {
                            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } else {
                            showToast(this, getString(R.string.call_phone_num_err))//非法电话号码
                        }
                    } else {
                        showToast(this, getString(R.string.denied_call_permission))//拒绝拨打电话权限
                    }
                }
            }
            R.id.btnFlipGeometry -> {
                toggleGeometry()
            }
            R.id.uploadPhoto -> {
                pickImageAndUpload()
            }
        }
    }
}
