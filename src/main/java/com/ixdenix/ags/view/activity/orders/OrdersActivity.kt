/*
 * Shows a paged list of orders around the device's position and lets the user filter them and grab
 * one. OrderViewModel holds every filter value and loads pages through AgsNet.getOrders. It
 * returns an empty result until a location is known, so the location observer triggers the first
 * real load. The type radio group, the filter popup and the region popup each write into the view
 * model and then call refreshData. A grab from a row's button, or a grab or revoke event from
 * EventBus, marks the OrderInfo in place and calls refreshAdapter so the button is redrawn.
 */
package com.ixdenix.ags.view.activity.orders

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import com.ixdenix.ags.model.OrderInfo
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.view.dialog.OrderFilterPopup
import com.ixdenix.ags.view.dialog.TimeLocaleSelectPopup
import com.lxj.xpopup.XPopup
import app.device.EventBus
import app.device.formatEstimate
import app.geo.CoordTransform.LatLng2
import app.repo.net.AgsNet
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import settings.AppSettings
import ui.formatTime
import ui.showToast
import ui.showToastRes
import ui.toString
import app.viewmodel.LocationLiveData
import app.viewmodel.SimpleRefreshViewModel

class OrdersActivity : BaseListActivity<OrderInfo, OrdersActivity.ViewHolder>(LayoutRes.activity_orders), View.OnClickListener {
    private lateinit var app: AppSettings
    /**
     * Assigned only inside createViewModel, so that call must happen before any listener or fetch
     * reads vm.
     */
    private lateinit var vm: OrdersActivity.OrderViewModel;
    /**
     * Keeps the first non-null location fix; once set, later fixes are ignored and the list stays
     * tied to that first position.
     */
    private var locationInfo: LatLng2? = null
    /**
     * Built once in initOrderViews, and the same instance is shown each time filter_layout is
     * clicked.
     */
    private lateinit var orderFilterPopup: OrderFilterPopup;

    override fun createViewModel(): SimpleRefreshViewModel<OrderInfo> {
        vm = ViewModelProvider(this).get(OrdersActivity.OrderViewModel::class.java)
        return vm;
    }

    companion object

    private inner class OrderAdapter : BaseRecyclerAdapter<OrderInfo, OrdersActivity.ViewHolder>(LayoutRes.item_order) {

        // Sets the grab button's background and label for the order state; other select types keep the current label
        private fun updateGrabButton(view: TextView, alreadyOrder: Boolean, isPair: Boolean, isCancel: Boolean, selectType: Int) {
            // Cancelled takes priority over already ordered, which takes priority over open. For
            // example, alreadyOrder true, isPair false and selectType 1 gives the disabled
            // background and order_pending. An unknown selectType returns early after the
            // background is set, so only the label is left as it was.
            val textId = when {
                isCancel -> {
                    view.setBackgroundResource(DrawableIds.bg_grab_disabled)
                    StringRes.order_cancelled
                }
                alreadyOrder -> {
                    view.setBackgroundResource(DrawableIds.bg_grab_disabled)
                    if (isPair) {
                        StringRes.order_grabbed
                    } else {
                        when (selectType) {
                            1 -> StringRes.order_pending
                            2 -> StringRes.order_grabbed
                            else -> return
                        }
                    }
                }
                else -> {
                    view.setBackgroundResource(DrawableIds.bg_grab_enabled)
                    when (selectType) {
                        1 -> StringRes.grab_personal
                        2 -> StringRes.grab_business
                        else -> return
                    }
                }
            }
            view.text = getString(textId)
        }

        override fun bindItem(holder: OrdersActivity.ViewHolder, elem: OrderInfo) {
            holder.orderName.text = elem.orderName
            holder.address.text = elem.address
            // mDistance is divided by 1000 before being formatted with one decimal into
            // distance_km, so 2350 becomes 2.35 before formatting.
            holder.distance.text = getString(
                StringRes.distance_km,
                (elem.mDistance / 1000).toString(1)
            )
            holder.price.text = formatPrice(elem.unitPrice)
            holder.area.text = formatEstimate(this@OrdersActivity, elem.estimateArea.toFloat())
            // The end date is startTime plus workDays whole days in milliseconds. The 24L makes
            // the product a Long so it does not overflow Int; for example, workDays 3 adds
            // 259200000 ms.
            holder.time.text = formatTime(elem.startTime, "MM/dd") +
                    '-' +
                    formatTime(elem.startTime + elem.workDays * 24L * 3600 * 1000, "MM/dd")
            holder.cropNames.text = elem.cropNameList.joinToString(" ")
            val view = holder.grabOrder
            updateGrabButton(view, elem.alreadyOrder, elem.isPair, elem.isCancel, elem.selectType)
            // Set after binding, and onClick reads it, so a click always acts on the item most
            // recently bound to this row.
            holder.data = elem
        }

        override fun createHolder(view: View): OrdersActivity.ViewHolder {
            return ViewHolder(view)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val orderName = itemView.findViewById<TextView>(IdRes.order_name)
        val address = itemView.findViewById<TextView>(IdRes.order_address)
        val distance = itemView.findViewById<TextView>(IdRes.order_distance)
        val price = itemView.findViewById<TextView>(IdRes.unit_price)
        val area = itemView.findViewById<TextView>(IdRes.estimate_area)
        val time = itemView.findViewById<TextView>(IdRes.start_time)
        val cropNames = itemView.findViewById<TextView>(IdRes.crop_names)
        val grabOrder = itemView.findViewById<TextView>(IdRes.grab_order)
        lateinit var data: OrderInfo

        init {
            grabOrder.setOnClickListener(this)
        }

        /**
         * Only orders not yet grabbed send a request. A null result from requestStatus is treated
         * as success and marks the item grabbed, then redraws it; a non-null result is shown to
         * the user as a toast.
         */
        override fun onClick(view: View?) {
            if (!data.alreadyOrder) {
                launchJob {
                    val orderId = data.orderId
                    val s = AgsNet.requestStatus(orderId)
                    if (s != null) {
                        showToast(this@OrdersActivity, s)
                    } else {
                        data.alreadyOrder = true;
                        refreshAdapter()
                        showToast(this@OrdersActivity, getString(StringRes.order_success))
                    }

                }
            }

        }
    }

    /**
     * The branches follow the button states. Cancelled shows a toast. Grabbed and paired opens the
     * task detail with taskId. Grabbed but unpaired shows the pending message. Any other order
     * opens the order detail. The row position is passed as an extra in both cases where a screen
     * is opened.
     */
    override fun onItemClick(position: Int, item: OrderInfo) {
        if (item.isCancel) {
            showToast(this, getString(StringRes.cancel))
        } else if (item.alreadyOrder && item.isPair) {
            startActivityWithParams(
                OrderTaskDetailActivity::class.java,
                "taskId",
                item.taskId,
                "ORDERID",
                item.orderId,
                "position",
                position
            )
        } else if (item.alreadyOrder && !item.isPair) {
            showToastRes(this, StringRes.order_pending);
        } else {
            startActivityWithParams(
                OrderDetailActivity::class.java,
                "ORDERID",
                item.orderId,
                "position",
                position
            )
        }
    }

    /**
     * A null price gives an empty string. The unit name comes from unit_names at app.unitIndex, so
     * that index must be within the array, and app must already be set in onCreate.
     */
    private fun formatPrice(price: Double?): String {
        if (price == null) {
            return ""
        }
        val unitIndex = app.unitIndex
        val unit = resources.getStringArray(ArrayRes.unit_names)[unitIndex]
        return getString(
            StringRes.unit_price,
            price.toString(1),
            unit
        )
    }

    /**
     * Each empty field becomes null, meaning no bound; any other text is parsed with toFloat. The
     * time bounds are passed through unchanged. The list then reloads with the new filters.
     */
    private fun createFilterPopup() = OrderFilterPopup(this) { minUnitPrice, maxUnitPrice, minAreaPrice,
                                                               maxAreaPrice, minTime, maxTime,
                                                               minDistance, maxDistance ->
        vm.minUnitPrice = if (minUnitPrice.isEmpty()) null else minUnitPrice.toFloat()
        vm.maxUnitPrice = if (maxUnitPrice.isEmpty()) null else maxUnitPrice.toFloat()
        vm.minAreaPrice = if (minAreaPrice.isEmpty()) null else minAreaPrice.toFloat()
        vm.maxAreaPrice = if (maxAreaPrice.isEmpty()) null else maxAreaPrice.toFloat()
        vm.minTime = minTime
        vm.maxTime = maxTime
        vm.minDistance = if (minDistance.isEmpty()) null else minDistance.toFloat()
        vm.maxDistance = if (maxDistance.isEmpty()) null else maxDistance.toFloat()
        refreshData()
    }

    private fun initOrderViews() {
        findViewById<TextView>(IdRes.title).text = getString(StringRes.orders_title)
        // The group is checked before the change listener is attached, so this initial selection
        // does not trigger a refresh; type_all matches the view model's default selectType of 0.
        findViewById<RadioGroup>(IdRes.type_group).check(IdRes.type_all)
        orderFilterPopup = createFilterPopup();
        findViewById<LinearLayout>(IdRes.filter_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.region_layout).setOnClickListener(this)
        findViewById<RadioGroup>(IdRes.type_group).setOnCheckedChangeListener { _, id ->
            vm.selectType =
                when (id) {
                    IdRes.type_all -> {
                        0
                    }
                    IdRes.type_personal -> {
                        1
                    }
                    IdRes.type_business -> {
                        2
                    }
                    else -> {
                        // An unknown id keeps the current type, but the list is still refreshed.
                        vm.selectType;
                    }
                }
            refreshData()
        }


        // The first non-null fix is stored both here and in the view model, then triggers the
        // first load, which fetchPage would otherwise answer with no data.
        LocationLiveData.create(this, false).observe(this) {
            if (it != null && locationInfo == null) {
                locationInfo = LatLng2(it.latitude, it.longitude)
                vm.locationInfo = locationInfo
                refreshData()
            }
        }
        //EVENT BUS
        //抢单成功的事件
        EventBus.instance.observeEvent(this, "GRABORDERSUCCESS", Int::class.java)
        { position: Int ->
            getItem(position).alreadyOrder = true;
            // The item at the event's position is marked grabbed; redrawing lets updateGrabButton
            // show the disabled state.
            refreshAdapter()

        };
        //撤销抢单成功
        EventBus.instance.observeEvent(this, "REVOKEORDERSUCCESS", Int::class.java)
        { position: Int ->
            getItem(position).isCancel = true;
            // Marking the item cancelled makes updateGrabButton show the cancelled label on the
            // next redraw.
            refreshAdapter();
        };
    }

    override fun createAdapter(): BaseRecyclerAdapter<OrderInfo, OrdersActivity.ViewHolder> {
        return OrderAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initOrderViews and before any row binding, since formatPrice reads
        // app.unitIndex.
        app = AppSettings(this)
        initOrderViews()
    }

    override fun onClick(v: View?) {
        // The when yields the popup to show, or returns early for any other view. A new region
        // popup is created on each click. Its confirm listener copies the region into the view
        // model and the name into the header, then reloads.
        val popup = when (v?.id) {
            IdRes.filter_layout -> {
                XPopup.Builder(this).atView(findViewById<LinearLayout>(IdRes.filter_anchor))
                    .asCustom(orderFilterPopup)
            }
            IdRes.region_layout -> {
                val timeLocaleSelectPopup = TimeLocaleSelectPopup(this, 2);
                timeLocaleSelectPopup.setConfirmListener {
                    vm.region = timeLocaleSelectPopup.region
                    findViewById<TextView>(IdRes.region_name).text = timeLocaleSelectPopup.regionName
                    refreshData()
                }
                XPopup.Builder(this).atView(findViewById<LinearLayout>(IdRes.region_layout))
                    .asCustom(timeLocaleSelectPopup)

            }
            else -> {
                return
            }
        }
        popup.show()
    }

    /**
     * Holds the query state between refreshes; a null bound is simply passed to getOrders as null.
     */
    class OrderViewModel : SimpleRefreshViewModel<OrderInfo>() {
        var locationInfo: LatLng2? = null
        var region: Int? = null
        var selectType: Int = 0
        var minUnitPrice: Float? = null
        var maxUnitPrice: Float? = null
        var minAreaPrice: Float? = null
        var maxAreaPrice: Float? = null
        var minTime: Long? = null
        var maxTime: Long? = null
        var minDistance: Float? = null
        var maxDistance: Float? = null
        override suspend fun fetchPage(page: Int, limit: Int): Pair<Page<OrderInfo>?, String?> {
            // Copied to a local so the mutable property can be smart-cast. Without a location, no
            // request is made and both parts of the pair are null.
            val locInfo = locationInfo
            return if (locInfo != null) {
                val lng = locInfo.lng
                val lat = locInfo.lat
                AgsNet.getOrders(
                    page, limit, region = region,
                    lng = lng, lat = lat, selectType = selectType,
                    minUnitPrice = minUnitPrice,
                    maxUnitPrice = maxUnitPrice,
                    minAreaPrice = minAreaPrice,
                    maxAreaPrice = maxAreaPrice,
                    minStartTime = minTime,
                    maxStartTime = maxTime,
                    minDistance = minDistance,
                    maxDistance = maxDistance
                )
            } else Pair(null, null)
        }

    }
}
