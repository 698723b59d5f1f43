/*
 * Shows a paged list of drone devices with a status badge for each, a device count, and work-area,
 * sortie and flight-time totals. The base list activity gets its adapter and view model through
 * createAdapter and createViewModel. The view model's fetchPage loads each page from AgsNet and
 * also posts the whole DroneList, so the observer set up in onCreate can fill in the totals. The
 * search popup writes a drone ID filter into the view model and refreshes the list. The add
 * button, shown only to service providers, opens device activation and refreshes the list when it
 * returns.
 */
package com.ixdenix.ags.view.activity.drones

import app.widget.BaseRecyclerAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import app.base.BaseListActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixdenix.ags.model.DroneDevice
import com.ixdenix.ags.model.DroneList
import com.ixdenix.ags.model.FlyStatus
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.view.dialog.SearchPopup
import app.device.loadImage
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import com.lxj.xpopup.XPopup
import app.viewmodel.SimpleRefreshViewModel

class DeviceManageActivity : BaseListActivity<DroneDevice, DeviceManageActivity.DroneViewHolder>(LayoutRes.layout_activity_device_manage) {

    /**
     * Assigned only in createViewModel; reading it before that call throws
     * UninitializedPropertyAccessException, so onCreate touches it only after super.onCreate.
     */
    private lateinit var vm: ViewModel

    private class DroneListAdapter :
        BaseRecyclerAdapter<DroneDevice, DroneViewHolder>(LayoutRes.layout_item_drone) {

        override fun createHolder(v: View): DroneViewHolder {
            return DroneViewHolder(v)
        }

        override fun bindItem(holder: DroneViewHolder, elem: DroneDevice) {
            holder.header.loadImage(
                elem.pictureUrl,
                DrawableIds.drawable_image_size,
                DrawableIds.drawable_image_size,
            )
            holder.droneIdView.text = elem.droneId
            holder.modelNameView.text = elem.modelName
            // A missing name or number shows as a dash, e.g. droneName "A1" with a null zzDroneNum
            // gives "A1 / --".
            val info = "${elem.droneName ?: "--"} / ${elem.zzDroneNum ?: "--"}"
            holder.infoView.text = info
            // Compares the raw status value with each of the four FlyStatus values; a value
            // matching none of them leaves the status text and background unchanged.
            when (elem.status) {
                FlyStatus.ONLINE.status -> {
                    holder.statusView.setText(StringRes.strStatusOnline)
                    holder.statusView.setBackgroundResource(DrawableIds.drawable_status_online_bg)
                }

                FlyStatus.OFFLINE.status -> {
                    holder.statusView.setText(StringRes.strStatusOffline)
                    holder.statusView.setBackgroundResource(DrawableIds.drawable_status_offline_bg)
                }

                FlyStatus.LOCK.status -> {
                    holder.statusView.setText(StringRes.strStatusLock)
                    holder.statusView.setBackgroundResource(DrawableIds.drawable_status_lock_bg)
                }

                FlyStatus.WORK.status -> {
                    holder.statusView.setText(StringRes.strStatusWork)
                    holder.statusView.setBackgroundResource(DrawableIds.drawable_status_work_bg)
                }
            }
        }
    }

    class DroneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: ImageView = view.findViewById(IdRes.headerImage)
        val droneIdView: TextView = view.findViewById(IdRes.droneIdView)
        val modelNameView: TextView = view.findViewById(IdRes.modelNameView)
        val infoView: TextView = view.findViewById(IdRes.infoView)
        val statusView: TextView = view.findViewById(IdRes.statusView)
    }

    /**
     * Fills the count label by passing the itemCount handed in by the base class through the count
     * format string.
     */
    override fun onPageLoaded(itemCount: Int) {
        super.onPageLoaded(itemCount)
        findViewById<TextView>(IdRes.deviceCount).text = getString(StringRes.strDeviceCountFormat, itemCount)
    }

    override fun createViewModel(): SimpleRefreshViewModel<DroneDevice> {
        // Stores the provider-scoped instance in vm so that onCreate and the search popup work
        // with the same view model the base class drives.
        vm = ViewModelProvider(this)[ViewModel::class.java]
        return vm
    }

    override fun createAdapter(): BaseRecyclerAdapter<DroneDevice, DroneViewHolder> {
        return DroneListAdapter()
    }

    override fun onItemClick(position: Int, item: DroneDevice) {
        startActivityWithParams(DeviceDetailActivity::class.java, "extra_drone_id", item.droneId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs a logged-in user: if getUserInfo returns null, the !! throws a
        // NullPointerException here.
        val userInfo = UserSession.getUserInfo()!!
        if (!userInfo.isServiceProvider) {
            findViewById<FloatingActionButton>(IdRes.addButton).visibility = View.GONE
        }

        // The listener is set even when the button is hidden; GONE only keeps it from being
        // tapped.
        findViewById<FloatingActionButton>(IdRes.addButton).setOnClickListener { launchActiveDevice(it) }

        findViewById<ImageView>(IdRes.searchButton).setOnClickListener { onSearchClick(it) }

        // The totals come from the DroneList that fetchPage posts, not from the items held by the
        // adapter.
        vm.droneListLiveData.observe(this) { updateStats(it) }

        findViewById<TextView>(IdRes.work_area_title).setUnitText()
    }

    private fun updateStats(info: DroneList) {
        showAreaValue(info.stat.workArea, findViewById<TextView>(IdRes.work_area))
        findViewById<TextView>(IdRes.sortieCount).text = info.stat.sortieCount.toString()
        findViewById<TextView>(IdRes.flightTime).text = info.stat.flightTime.toString()
    }

    private fun launchActiveDevice(view: View) {
        // Passes request code 100; the callback reloads the list through refreshData.
        startActivityForResultWithParams(ActiveDeviceActivity::class.java, 100) {
            refreshData()
        }
    }

    private fun onSearchClick(view: View) {
        showSearchPopup()
    }

    private fun showSearchPopup() {
        // The popup opens with the current filter; on confirm, the popup's edited droneId becomes
        // the view model's filter and the list reloads.
        val popup = SearchPopup(this).apply {
            droneId = vm.droneId
            setConfirmListener {
                vm.droneId = droneId
                vm.refresh()
            }
        }
        XPopup.Builder(this)
            .atView(findViewById(IdRes.toolbar))
            .asCustom(popup)
            .show()
    }

    class ViewModel : SimpleRefreshViewModel<DroneDevice>() {

        val droneListLiveData = MutableLiveData<DroneList>()

        /**
         * Search filter set by the popup; null is sent to getDroneList as an empty string.
         */
        var droneId: String? = null

        override suspend fun fetchPage(page: Int, limit: Int): Pair<Page<DroneDevice>?, String?> {
            val result = AgsNet.getDroneList(page, limit, droneId ?: "")
            // The second element of the pair is the error message; the DroneList is posted only
            // when it is null, and postValue can be called from a background thread.
            if (result.second == null) {
                droneListLiveData.postValue(result.first)
            }
            return result
        }
    }
}
