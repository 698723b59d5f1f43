/*
 * Lists Bluetooth devices, one row each, showing the device's name and address.
 */
package app.video

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixdenix.ags.R
import app.widget.BaseListAdapter

class DeviceListAdapter(private val context: Context) : BaseListAdapter<BluetoothDevice, DeviceListAdapter.ViewHolder>(context, R.layout.bluetooth_device_item, emptyList()) {

    override fun bindView(data: BluetoothDevice, position: Int, vh: ViewHolder) {
        val name = data.name
        // A device with no name shows the text null, and any name is trimmed before it is
        // formatted into deviceInfo.
        vh.nameView.text = context.getString(R.string.deviceInfo, (name ?: "null").trim(), data.address)
    }

    override fun createViewHolder(view: View) = ViewHolder(view)

    class ViewHolder(view: View) {
        val nameView = view.findViewById(R.id.deviceName) as TextView
    }
}
