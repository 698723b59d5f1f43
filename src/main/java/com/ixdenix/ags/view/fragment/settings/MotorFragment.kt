/*
 * Shows ten live values as rows, eight motors with a tap button and then two channels without one.
 * Each data emission copies ten numbers into the list behind the adapter and redraws it. The drone
 * status is 1 while the screen is resumed and 0 once it is paused.
 */
package com.ixdenix.ags.view.fragment.settings

import app.widget.BaseListAdapter
import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.ixdenix.ags.view.fragment.ListBaseFragment
import com.ixdenix.ags.R
import app.viewmodel.AppModel

class MotorFragment : ListBaseFragment() {

	private lateinit var adapter: MotorAdapter

	/**
	 * This list is shared with the adapter as its backing data, so it is filled in place and never
	 * replaced.
	 */
	private val values = MutableList(10) { 0 }

	override fun populateList(context: Context, list: ListView) {
		adapter = MotorAdapter(context)
		list.adapter = adapter
		observe(AppModel.INSTANCE.shortArrayLive) {
			if (it != null) {
				for (i in 0..<10) values[i] = it.second[i].toInt()
				adapter.notifyDataSetChanged()
			}
		}
	}

	override fun onPause() {
		super.onPause()
		AppModel.getDrone()?.setStatus(0)
	}

	override fun onResume() {
		super.onResume()
		AppModel.getDrone()?.setStatus(1)
	}

	companion object

	private inner class MotorAdapter(context: Context) : BaseListAdapter<Int, ViewHolder>(context, R.layout.item_motor, values) {

		override fun createViewHolder(row: View): ViewHolder {
			return ViewHolder(row)
		}

		override fun bindView(value: Int, index: Int, holder: ViewHolder) {
			// Rows 0 to 7 become motors 1 to 8, and rows 8 and 9 become channels 1 and 2.
			if (index < 8) {
				holder.label.text = getString(R.string.motor_number, index + 1)
				holder.button.setVisibility(View.VISIBLE)
			} else {
				holder.label.text = getString(R.string.channel_number, index - 8 + 1)
				holder.button.setVisibility(View.INVISIBLE)
			}
			// progress bar shows the value offset by 100, clamped to 0..100
			var p = value - 100
			// For example, 150 shows 50, 230 shows 100 and 90 shows 0.
			if (p > 100) p = 100 else if (p < 0) p = 0
			holder.progressBar.progress = p
			// This lets the holder's click handler report which row was tapped.
			holder.position = index
		}
	}

	class ViewHolder(view: View) : View.OnClickListener {
		val label: TextView
		val progressBar: ProgressBar
		val button: View
		var position = 0

		override fun onClick(v: View) {
			AppModel.getDrone()?.setFlag(position)
		}

		init {
			label = view.findViewById(R.id.label) as TextView
			progressBar = view.findViewById(R.id.progress) as ProgressBar
			button = view.findViewById(R.id.button)
			button.setOnClickListener(this)
		}
	}

}
