/*
 * Shows one order's details fetched by id, lets the user grab that order, and switches the map
 * between two sizes. onCreate reads the order id and list position from the intent, attaches the
 * contact adapter and both click listeners, then starts the detail request, which fills the text
 * views and contact list when it returns. A successful grab restyles the button and posts the
 * stored list position on the event bus. The fullscreen button flips displayMode and resizes the
 * map using view bounds captured on the first toggle.
 */
package com.ixdenix.ags.view.activity.orders

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.widget.BaseListAdapter
import com.ixdenix.ags.view.activity.BaseActivity
import app.device.EventBus
import app.device.formatDate
import app.device.formatEstimate
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import com.ixdenix.ags.model.ContactUserInfo
import com.ixdenix.ags.model.OrderDetail
import com.ixdenix.ags.view.widget.ScrollMapLayout
import com.ixdenix.ags.view.widget.WrapHeightListView
import ui.FormatUtils
import ui.showToast

class OrderDetailActivity : BaseActivity(R.layout.activity_order_detail), View.OnClickListener {
    /**
     * 订单表ID
     */
    private var orderId = 0

    /**
     * 当前界面对应的Position
     */
    private var position = 0

    /**
     * 订单详情
     */
    private lateinit var order_detail: OrderDetail

    /**
     * 联系人列表界面的适配器
     */
    private lateinit var adapter: ContactAdapter

    /**
     * 当前的显示状态：全屏显示与正常显示
     */
    private var displayMode: DisplayMode = DisplayMode.NORMAL

    /**
     * Snapshot of the map layout's original edges, taken on the first toggle and never refreshed
     * afterwards, so NORMAL mode always restores the map to that first size.
     */
    private var mapBounds: Rect? = null
    /**
     * Snapshot of the header's edges from the first toggle; FULL mode gives the map the header's
     * width and height.
     */
    private var headerBounds: Rect? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title_text).text = getString(R.string.order_detail_title)
        // A missing extra yields -1, and the detail request below still runs with that id.
        orderId = intent.getIntExtra("ORDERID", -1)
        // Used only as the payload of the GRABORDERSUCCESS event, so the receiver can tell which
        // list row was grabbed.
        position = intent.getIntExtra("position", -1)
        adapter = ContactAdapter(this)
        findViewById<WrapHeightListView>(R.id.contact_list).adapter = adapter
        findViewById<ImageView>(R.id.fullscreen_button).setOnClickListener(this)
        findViewById<TextView>(R.id.grab_order_button).setOnClickListener(this)
        // Runs on every creation; order_detail stays uninitialised until this request succeeds.
        requestOrderDetail(orderId)
    }

    /**
     * 抢单
     */
    private fun grabOrder(orderId: Int) {
        launchJob {
            // A null result means the grab succeeded; any other value is shown to the user as the
            // message.
            val error = AgsNet.requestStatus(orderId)
            if (error != null) {
                showToast(this@OrderDetailActivity, error)
            } else {
                showToast(this@OrderDetailActivity, getString(R.string.grap_success))
                findViewById<TextView>(R.id.grab_order_button).setBackgroundColor(
                    ContextCompat.getColor(
                        this@OrderDetailActivity,
                        R.color.grabbed_background
                    )
                )
                findViewById<TextView>(R.id.grab_order_button).text = getString(R.string.grabbed)
                // Posts the list position rather than the order id.
                EventBus.instance.postEvent("GRABORDERSUCCESS", this@OrderDetailActivity.position)
            }
        }
    }

    /**
     * 请求的订单详情
     * @param orderId Int 数据库中订单表的ID
     */
    private fun requestOrderDetail(orderId: Int) {
        launchJob {
            // The error is checked first, so a detail that arrives with an error is ignored; if
            // both are null, the screen keeps its layout defaults.
            val (detail, error) = AgsNet.getOrderDetail(orderId)
            if (error != null) {
                showToast(this@OrderDetailActivity, error)
            } else if (detail != null) {
                //显示数据
                order_detail = detail
                // Any selectType other than 1 or 2 leaves the layout's text unchanged.
                if (detail.selectType == 1) findViewById<TextView>(R.id.select_type_text).text =
                    getString(R.string.select_type_one)
                if (detail.selectType == 2) findViewById<TextView>(R.id.select_type_text).text =
                    getString(R.string.select_type_two)
                findViewById<TextView>(R.id.order_name_text).text = order_detail.orderName
                findViewById<TextView>(R.id.address_text).text = order_detail.address
                findViewById<TextView>(R.id.unit_price_text).text =
                    getString(R.string.unit_price_format, FormatUtils.formatDecimal(order_detail.unitPrice, 1))
                findViewById<TextView>(R.id.estimate_area_text).text =
                    formatEstimate(this@OrderDetailActivity, detail.estimateArea)
                findViewById<TextView>(R.id.work_type_text).text =
                    order_detail.workTypeNames.joinToString(" ")
                findViewById<TextView>(R.id.crop_name_text).text =
                    order_detail.cropNameList.joinToString(" ")
                //显示架次
                findViewById<TextView>(R.id.drone_count_text).text =
                    getString(R.string.drone_count_format, detail.droneCount.toString())
                findViewById<TextView>(R.id.speed_text).text =
                    getString(R.string.speed_drug_format, detail.speed.toString(), detail.drugQuantity.toString())
                findViewById<TextView>(R.id.work_condition_text).text =
                    order_detail.wordConditionNameList?.joinToString(" ") ?: ""
                // The end date is startTime plus workDays whole days in milliseconds; for example,
                // 3 days adds 3 × 86,400,000 = 259,200,000 ms. The 24L makes the product a Long,
                // so long spans do not wrap as Int.
                findViewById<TextView>(R.id.work_time_text).text =
                    formatDate(order_detail.startTime) + "-" +
                            formatDate(order_detail.startTime + order_detail.workDays * 24L * 3600 * 1000)
                // With no contacts, the placeholder is shown and the adapter keeps its initial
                // empty list.
                if (order_detail.contactUserList.size == 0) {
                    findViewById<TextView>(R.id.no_contact_text).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.no_contact_text).visibility = View.GONE
                    adapter.setItems(order_detail.contactUserList)
                }
            }
        }
    }

    /**
     * Starts with an empty list; the rows appear once requestOrderDetail calls setItems.
     */
    private class ContactAdapter(context: Context) :
        BaseListAdapter<ContactUserInfo, ContactViewHolder>(
            context, R.layout.item_contact_user, emptyList()
        ) {
        override fun createViewHolder(view: View): ContactViewHolder {
            return ContactViewHolder(view)
        }

        /**
         * Each row shows only the contact's name and phone; position is not used.
         */
        public override fun bindView(
            data: ContactUserInfo,
            position: Int,
            holder: ContactViewHolder
        ) {
            holder.nameView.text = data.contactUserName
            holder.phoneView.text = data.contactUserPhone
        }
    }

    /**
     * Looks up both text views once per inflated row, so bindView only sets their text.
     */
    private class ContactViewHolder(convertView: View) {
        val nameView: TextView = convertView.findViewById<TextView>(R.id.contact_name_text)
        val phoneView: TextView = convertView.findViewById<TextView>(R.id.contact_phone_text)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.grab_order_button -> grabOrder(orderId)
            R.id.fullscreen_button -> {
                // Each click flips between the two modes, starting from NORMAL.
                displayMode = if (displayMode == DisplayMode.FULL) DisplayMode.NORMAL else {
                    DisplayMode.FULL
                }
                updateLayoutForMode()
            }
        }
    }

    /**
     * 更新界面布局
     */
    private fun updateLayoutForMode() {
        // The bounds are read from the views' current edges; this method runs only from a click,
        // so the layout has already been measured by then.
        if (mapBounds == null) {
            findViewById<ScrollMapLayout>(R.id.map_layout).also {
                mapBounds = Rect(it.left, it.top, it.right, it.bottom)
            }
        }
        if (headerBounds == null) {
            findViewById<LinearLayout>(R.id.header_layout).also {
                headerBounds = Rect(it.left, it.top, it.right, it.bottom)
            }
        }
        when (displayMode) {
            DisplayMode.FULL -> {
                findViewById<TextView>(R.id.grab_order_button).visibility = View.GONE
                if (headerBounds == null) findViewById<NestedScrollView>(R.id.scroll_view).isNestedScrollingEnabled =
                    true
                else {
                    val bounds = headerBounds
                    val mapLayout = findViewById<ScrollMapLayout>(R.id.map_layout)
                    // The map takes the header's size; for example, a 1080×600 header gives a
                    // 1080×600 map. The fresh LayoutParams replace any margins or weight the map
                    // had.
                    mapLayout.layoutParams =
                        LinearLayout.LayoutParams(bounds!!.width(), bounds.height())
                    findViewById<NestedScrollView>(R.id.scroll_view).isNestedScrollingEnabled = true
                }
            }
            DisplayMode.NORMAL -> {
                findViewById<TextView>(R.id.grab_order_button).visibility = View.VISIBLE
                if (mapBounds == null) findViewById<NestedScrollView>(R.id.scroll_view).isNestedScrollingEnabled =
                    true
                else {
                    val bounds = mapBounds
                    val mapLayout = findViewById<ScrollMapLayout>(R.id.map_layout)
                    // Gives the map back the width and height it had before the first toggle.
                    mapLayout.layoutParams =
                        LinearLayout.LayoutParams(bounds!!.width(), bounds.height())
                    findViewById<NestedScrollView>(R.id.scroll_view).isNestedScrollingEnabled = true
                }
            }
        }
        // Picks the icon for the mode just entered, so the button's image follows every toggle.
        val imageId = when (displayMode) {
            DisplayMode.FULL -> R.drawable.ic_full_mode
            DisplayMode.NORMAL -> R.drawable.ic_normal_mode
        }
        findViewById<ImageView>(R.id.fullscreen_button).setImageResource(imageId)
    }

    /**
     * The screen starts in NORMAL, and each fullscreen click moves to the other value.
     */
    enum class DisplayMode {
        FULL, NORMAL
    }
}
