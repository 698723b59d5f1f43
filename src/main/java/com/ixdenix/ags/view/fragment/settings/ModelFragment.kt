/*
 * Lets the user pick one of a fixed set of models from an image grid and keeps the check mark in
 * step with the drone. initViews builds the list, binds it through ModelAdapter, subscribes to
 * trackLive and asks the drone to resend its parameters, so the value at track index 1 then
 * arrives through onTrackChanged. Both that path and a confirmed tap write selectedModel and
 * refresh the grid, and bindView marks the entry whose code equals it. A tap sends a new value to
 * the drone only from the dialog's OK callback.
 */
package com.ixdenix.ags.view.fragment.settings

import app.widget.BaseListAdapter
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import callback.BaseFragment
import com.ixdenix.ags.view.dialog.ImageTextDialog
import device.protocol.TrackList
import com.ixdenix.ags.R
import ui.isLandscape
import app.viewmodel.AppModel

class ModelFragment : BaseFragment(R.layout.fragment_model), AdapterView.OnItemClickListener {
    /**
     * Built in initViews; onItemClick indexes it by grid position, so list order is grid order.
     */
    private lateinit var models: List<Model>
    /**
     * Holds a model code such as 61, not a grid position; -1 matches no entry, so nothing is
     * checked until a track or a confirmed tap sets it.
     */
    private var selectedModel = -1
    private lateinit var adapter: ModelAdapter

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        //同一机型不作操作
        if (selectedModel == models[position].model) {
            return
        }

        //弹窗提示，回调中切换机型
        ImageTextDialog(requireContext(), models!![position].image).setOnOk {
            selectedModel = models!![position].model
            adapter!!.notifyDataSetChanged()
            // Sends the code as a float at parameter index 1, e.g. confirming the entry built with
            // 84 sends 84.0f.
            AppModel.getDrone()?.setHeightParam(1, selectedModel.toFloat())
        }.show()
    }

    override fun initViews() {
        val gridView = view!!.findViewById<GridView>(R.id.model_grid)
        gridView.numColumns = if (isLandscape(requireContext())) 5 else 3
        val names = resources.getStringArray(R.array.model_name)
        // Entry i takes names[i], so this order must follow the model_name array; the 15 entries
        // fill 3 rows of 5 in landscape or 5 rows of 3 otherwise.
        models = listOf<Model>(
            Model(R.drawable.model_41, names.get(0), 41),
            Model(R.drawable.model_42, names.get(1), 42),
            Model(R.drawable.model_61, names.get(2), 61),
            Model(R.drawable.model_62, names.get(3), 62),
            Model(R.drawable.model_63, names.get(4), 63),
            Model(R.drawable.model_64, names.get(5), 64),
            Model(R.drawable.model_65, names.get(6), 65),
            Model(R.drawable.model_66, names.get(7), 66),
            Model(R.drawable.model_67, names.get(8), 67),
            Model(R.drawable.model_81, names.get(9), 81),
            Model(R.drawable.model_82, names.get(10), 82),
            Model(R.drawable.model_84, names.get(11), 84),
            Model(R.drawable.model_85, names.get(12), 85),
            Model(R.drawable.model_86, names.get(13), 86),
            Model(R.drawable.model_161, names.get(14), 161)
        )

        adapter = ModelAdapter(requireContext(), models!!)
        gridView.adapter = adapter
        gridView.onItemClickListener = this

        observe(AppModel.INSTANCE.trackLive, this::onTrackChanged)

        // The drone's parameters are asked for again whenever this screen builds its views.
        AppModel.getDrone()?.readParamsAgain()
    }

    private fun onTrackChanged(track: TrackList?) {
        if (track == null) return

        //当前机型变化时，更新UI
        val model = track.getIndex(1)
        // Equal codes are skipped, so repeated track updates carrying the same value do not redraw
        // the grid.
        if (selectedModel != model) {
            selectedModel = model
            adapter!!.notifyDataSetChanged()
        }
    }

    private data class Model(val image: Int, val title: String, val model: Int)

    /**
     * Inner so that bindView can read the fragment's selectedModel.
     */
    private inner class ModelAdapter(context: Context, data: List<Model>) :
        BaseListAdapter<Model, ModelViewHolder>(context, R.layout.item_model, data) {
        override fun bindView(data: Model, position: Int, vh: ModelViewHolder) {
            vh.titleView.text = data.title
            vh.imageView.setImageResource(data.image)
            // Both marks key on the code rather than the position, so they follow whichever source
            // last set selectedModel.
            vh.checkView.visibility = if (data.model == selectedModel) View.VISIBLE else View.INVISIBLE
            vh.selectedMark.visibility = if (data.model == selectedModel) View.VISIBLE else View.INVISIBLE
        }

        override fun createViewHolder(view: View): ModelViewHolder {
            return ModelViewHolder(view)
        }
    }

    private class ModelViewHolder(view: View) {
        val titleView: TextView
        val imageView: ImageView
        val checkView: ImageView
        val selectedMark: ImageView

        init {
            titleView = view.findViewById(R.id.model_title)
            imageView = view.findViewById(R.id.model_image)
            checkView = view.findViewById(R.id.model_check)
            selectedMark = view.findViewById(R.id.model_selected)
        }
    }
}
