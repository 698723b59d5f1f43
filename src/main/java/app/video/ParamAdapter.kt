/*
 * Shows a list of editable parameters in an AdapterView, one row for each visible ParamItem,
 * choosing one of six row layouts by the item's subclass. The adapter filters the given array into
 * visibleParams. getView then builds or recycles a row whose view holder copies the item into its
 * widgets. Each holder writes user edits straight back into the shared ParamItem object's value
 * and reports it through dispatchChanged to the single ParamChangeListener, if one is set. After
 * changing any item's isVisible, callers must call refresh so the row list and positions are
 * recomputed.
 */
package app.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.ixdenix.ags.R
import com.ixdenix.ags.view.widget.NumberTuner5
import com.ixdenix.api.widget.ButtonGroup
import ui.FormatUtils
import app.widget.TunerWidgets

/**
 * 参数调整适配器
 */
class ParamAdapter(context: Context, private val params: Array<ParamItem>) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Positions used by getCount, getItem and getView index this filtered list, not params. It is
     * rebuilt only by rebuildVisible, so visibility changes made on the items show up only after
     * refresh.
     */
    private val visibleParams = ArrayList<ParamItem>()

    /**
     * Only one listener is held, and setListener replaces any earlier one.
     */
    private var listener: ParamChangeListener? = null

    init {
        rebuildVisible()
    }

    /**
     * Keeps the order of params and drops items whose isVisible is false; for example, params [A
     * visible, B hidden, C visible] give position 0 = A and position 1 = C.
     */
    private fun rebuildVisible() {
        visibleParams.clear()
        params.filter { it.isVisible }.forEach {
            visibleParams.add(it)
        }
    }

    /**
     * Does nothing when no listener has been set, so edits still land in the ParamItem but nobody
     * is told.
     */
    private fun dispatchChanged(item: ParamItem) {
        listener?.onParamChanged(item)
    }

    /**
     * Rebuilds before notifying so that the AdapterView, when it asks getCount and getView again,
     * already sees the new filtered list.
     */
    fun refresh() {
        rebuildVisible()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return visibleParams.size
    }

    override fun getItem(position: Int): Any {
        return visibleParams[position]
    }

    /**
     * The id is just the position, so after refresh hides an item, the items after it take new
     * ids.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Maps each subclass to a fixed view type so recycled rows only reach holders of the same
     * kind. Any other ParamItem subclass also gets 0 and is then handled as a NumberParam row in
     * getView. The numbers must stay below getViewTypeCount.
     */
    override fun getItemViewType(position: Int): Int {
        val param = visibleParams[position]
        return when (param) {
            is NumberParam -> 0
            is RadioParam -> 1
            is EnumParam -> 2
            is ImageParam -> 3
            is ModelParam -> 4
            is NumberTunerParam -> 5
            else -> 0
        }
    }

    /**
     * Each branch either inflates a new row and stores a fresh holder in its tag, or reuses
     * convertView and rebinds the existing holder with setParam. The tag cast relies on
     * convertView coming from the same view type, which the AdapterView keeps by using
     * getItemViewType and getViewTypeCount.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val viewType = getItemViewType(position)
        val param = getItem(position)
        var view: View? = null

        when (viewType) {
            0 -> if (convertView == null) {
                view = inflater.inflate(R.layout.item_param_number, null)
                view.setTag(NumberViewHolder(view, param as NumberParam))
            } else {
                view = convertView
                (view.getTag() as NumberViewHolder).setParam(param as NumberParam)
            }

            1 -> if (convertView == null) {
                view = inflater.inflate(R.layout.item_param_radio, null)
                view.setTag(RadioViewHolder(view, param as RadioParam))
            } else {
                view = convertView
                (view.getTag() as RadioViewHolder).setParam(param as RadioParam)
            }

            // Enum rows reuse the number row layout, because EnumViewHolder needs the same title,
            // value text, seek bar and increment and decrement buttons.
            2 -> if (convertView == null) {
                view = inflater.inflate(R.layout.item_param_number, null)
                view.setTag(EnumViewHolder(view, param as EnumParam))
            } else {
                view = convertView
                (view.getTag() as EnumViewHolder).setParam(param as EnumParam)
            }

            // Image and model rows share one layout but have different view types, so an image
            // holder is never handed a model row to recycle.
            3 -> if (convertView == null) {
                view = inflater.inflate(R.layout.item_param_model, null)
                view.setTag( ImageViewHolder(view, param as ImageParam))
            } else {
                view = convertView
                (view.getTag() as ImageViewHolder).setParam(param as ImageParam)
            }

            // Model rows are always built fresh. A holder keeps the ModelParam it was built with,
            // so a recycled row would show the old item.
            4 -> if (convertView == null) {
                view = inflater.inflate(R.layout.item_param_model, null)
                view.setTag(ModelViewHolder(view, param as ModelParam))
            } else {
                view = inflater.inflate(R.layout.item_param_model, null)
                view.setTag(ModelViewHolder(view, param as ModelParam))
            }

            5 -> if (convertView == null) {
                view = inflater.inflate(R.layout.item_tank_number, null)
                view.setTag(TankNumberViewHolder(view, param as NumberTunerParam))
            } else {
                view = convertView
                (view.getTag() as TankNumberViewHolder).setParam(param as NumberTunerParam)
            }

            else -> view = null
        }

        return view
    }

    /**
     * Must equal the number of distinct values returned by getItemViewType, here 0 to 5.
     */
    override fun getViewTypeCount(): Int {
        return 6
    }

    fun setListener(l: ParamChangeListener) {
        listener = l
    }

    /**
     * 参数项数据类
     */
    abstract class ParamItem(
        /**
         * 类型
         * @return
         */
        val type: Int,
        /**
         * 标题
         * @return
         */
        /**
         * 设置标题
         * @param title
         */
        var title: String,
        /**
         * 数值
         * @return
         */
        /**
         * 设置当前数值
         * @param value
         */
        var value: Float,
        /**
         * 是否显示
         * @return
         */
        /**
         * 设置是否显示
         * @param visible
         */
        var isVisible: Boolean) {

        /**
         * 获得参数值的显示文本
         */
        abstract fun formatValue(): String
    }

    /**
     * 数字参数实现
     */
    class NumberParam(type: Int, title: String, value: Float,
                      /**
                       * 最小值
                       * @return
                       */
                      val min: Float,
                      /**
                       * 最大值
                       * @return
                       */
                      val max: Float,
                      /**
                       * 步长
                       * @return
                       */
                      val step: Float,
                      /**
                       * 数值显示小数点位数
                       * @return
                       */
                      val decimals: Int,
                      visible: Boolean = true,
                      /**
                       * 文本格式化例程
                       * @return
                       */
                      val formatter: ((Float) -> String)? = null)
        : ParamItem(type, title, value, visible) {


        /**
         * A supplied formatter takes precedence; otherwise the value is printed by
         * FormatUtils.formatNumber with decimals digits.
         */
        override fun formatValue(): String {
            return formatter?.invoke(value) ?: FormatUtils.formatNumber(value, decimals)
        }
    }

    /**
     * 数字参数实现
     */
    class NumberTunerParam
    /**
     * Starts as type 0 with an empty title, value 0 and isVisible false, so it is left out of the
     * list until made visible. min, max, step and decimals stay zero unless changed inside this
     * class, because their setters are private.
     */
    protected constructor() : ParamItem(0, "", 0f, false) {

        var min: Float = 0f
            private set
        var max: Float = 0f
            private set
        var step: Float = 0f
            private set
        var decimals: Int = 0
            private set
        /**
         * 文本格式化例程
         * @return
         */
        private val formatter: ((Float) -> String)? = null

        // Follows the same rule as NumberParam: formatter first, otherwise decimals digits.
        override fun formatValue(): String {
            return formatter?.invoke(value) ?: FormatUtils.formatNumber(value, decimals)
        }
    }

    /**
     * 选择项实现
     */
    class RadioParam(type: Int, title: String, value: Int, values: IntArray,
                     titles: Array<String>, visible: Boolean = true)
        : ParamItem(type, title, value.toFloat(), visible) {

        /**
         * 选项值
         * @return
         */
        val values: IntArray

        /**
         * 选项标签
         * @return
         */
        val titles: Array<String>

        /**
         * values and titles are parallel arrays: titles[i] labels the option whose value is
         * values[i].
         */
        init {
            this.values = values
            this.titles = titles
        }

        /**
         * Finds the first option whose value equals the stored value truncated to Int. With value
         * 2f, values [1, 2, 3] and titles [Low, Mid, High], the result is Mid; with no match it is
         * the empty string.
         */
        override fun formatValue(): String {
            var labels = ""
            val n = values.size
            for (i in 0..n - 1) {
                if (value.toInt() == values[i]) {
                    labels = titles[i]
                    break
                }
            }

            return labels
        }
    }

    /**
     * 枚举参数实现
     */
    class EnumParam
    /**
     * Starts as type 0 with an empty title, value 0 and hidden. keys and values begin empty and
     * are parallel, so keys[i] is what gets stored and values[i] is the number shown for it.
     */
    protected constructor() : ParamItem(0, "", 0f, false) {

        var values: FloatArray = FloatArray(0)
            private set
        var decimals: Int = 0
            private set

        var formatter: ((Float) -> String)? = null
            private set
        /**
         * 选项值
         * @return
         */
        var keys: IntArray = IntArray(0)
            private set

        // The stored value holds a key, not a display number: with keys [10, 20, 30] and values
        // [0.5, 1.0, 2.0], value 20f shows the text of 1.0. The fallback reads values[0], so
        // values must not be empty.
        override fun formatValue(): String {
            val n = keys.size
            for (i in 0..n - 1) {
                if (value.toInt() == keys[i]) {
                    return "" + values[i]
                }
            }

            // 未匹配时显示第一个选项
            return "" + values[0]
        }
    }

    /**
     * 图片参数实现
     */
    class ImageParam(
        type: Int,
        title: String,
        value: Int,

        /**
         * 选项值
         * @return
         */
        val values: Array<Int>,

        /**
         * 选项标签
         * @return
         */
        val titles: Array<String>,

        /**
         * 图片索引
         * @return
         */
        val images: Array<Int>,

        visible: Boolean = true
    ) : ParamItem(type, title, value.toFloat(), visible) {

        /**
         * Uses the same lookup as RadioParam: the first option whose value matches the truncated
         * stored value, otherwise an empty string.
         */
        override fun formatValue(): String {
            var labels = ""
            val n = values.size
            for (i in 0..n - 1) {
                if (value.toInt() == values[i]) {
                    labels = titles[i]
                    break
                }
            }

            return labels
        }
    }

    /**
     * 图片参数实现
     */
    class ModelParam(
        type: Int, title: String, value: Int,
        /**
         * 选项标签
         * @return
         */
        val titles: Array<String>,
        /**
         * 图片索引
         * @return
         */
        val images: Array<Int>,
        visible: Boolean = true)
        : ParamItem(type, title, value.toFloat(), visible) {


        /**
         * Returns the parameter's own title rather than an option label, whatever value holds.
         */
        override fun formatValue(): String {
            return title
        }
    }

    /**
     * 数字参数视图持有者
     */
    private inner class NumberViewHolder(itemView: View, private var param: NumberParam)
        : SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        private val titleText: TextView = itemView.findViewById<View>(R.id.text_title) as TextView
        private val valueText: TextView = itemView.findViewById<View>(R.id.text_value) as TextView
        private val seekBar: SeekBar = itemView.findViewById<View>(R.id.seekbar) as SeekBar

        /**
         * Listeners are attached before the first refresh. refresh sets the progress in code,
         * which the seek bar reports with fromUser false, so onProgressChanged ignores it.
         */
        init {
            seekBar.setOnSeekBarChangeListener(this)
            itemView.findViewById<View>(R.id.btn_inc).setOnClickListener(this)
            itemView.findViewById<View>(R.id.btn_dec).setOnClickListener(this)
            refresh()
        }

        private fun refresh() {
            titleText.text = param.title
            valueText.text = param.formatter?.invoke(param.value)
                    ?: FormatUtils.formatNumber(param.value, param.decimals)
            // The seek bar counts steps from min: with min 0, max 10 and step 0.5, max becomes 20
            // and a value of 2.5 gives progress 5. toInt truncates any partial step.
            seekBar.max = ((param.max - param.min) / param.step).toInt()
            seekBar.progress = ((param.value - param.min) / param.step).toInt()
        }

        fun setParam(param: NumberParam) {
            this.param = param
            refresh()
        }

        /**
         * Steps by one step and clamps to the range; for example, value 9.8 with step 0.5 and max
         * 10 goes to 10.3 and is clamped to 10. If the value already sat at the bound, nothing
         * changes, so no refresh or notification happens.
         */
        override fun onClick(v: View?) {
            val old = param.value
            when (v?.id) {
                R.id.btn_inc -> {
                    param.value += param.step
                    if (param.value > param.max) {
                        param.value = param.max
                    }
                }
                R.id.btn_dec -> {
                    param.value -= param.step
                    if (param.value < param.min) {
                        param.value = param.min
                    }
                }
            }
            if (old != param.value) {
                refresh()
                this@ParamAdapter.dispatchChanged(param)
            }
        }

        /**
         * Converts progress back to a value, e.g. progress 7 with step 0.5 and min 0 gives 3.5.
         * The value is written while dragging, but the listener is called only from
         * onStopTrackingTouch.
         */
        override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                param.value = progress * param.step + param.min
                refresh()
            }
        }

        override fun onStartTrackingTouch(bar: SeekBar?) {}

        /**
         * Sends one notification per drag when the finger lifts, even if the value ended where it
         * started.
         */
        override fun onStopTrackingTouch(bar: SeekBar?) {
            this@ParamAdapter.dispatchChanged(param)
        }
    }

    /**
     * 数字参数视图持有者
     */
    private inner class TankNumberViewHolder(itemView: View, private var param: NumberTunerParam)
        : TunerWidgets.ValueChangeListener {

        private val titleText: TextView = itemView.findViewById<View>(R.id.text_name) as TextView
        private val tuner: NumberTuner5 = itemView.findViewById<View>(R.id.tuner) as  NumberTuner5

        init {
            tuner.setValueChangeListener(this)
            refresh()
        }

        /**
         * The range is set before the value, so the tuner receives the value after it knows min,
         * max, step and decimals.
         */
        private fun refresh() {
            tuner.setRange(param.min, param.max, param.step, param.decimals)
            tuner.value = param.value
            titleText.text = param.title
        }

        /**
         * Every change reported by the tuner is written into the item and forwarded at once,
         * without comparing it with the old value.
         */
        override fun onValueChanged(value: Float) {
            param.value = value
            this@ParamAdapter.dispatchChanged(param)
        }

        fun setParam(param: NumberTunerParam) {
            this.param = param
            refresh()
        }
    }

    /**
     * 单选参数视图持有者
     */
    private inner class RadioViewHolder(itemView: View, private var param: RadioParam)
        : ButtonGroup.OnSelectListener {

        private val titleText: TextView = itemView.findViewById<View>(R.id.text_title) as TextView
        private val group: ButtonGroup = itemView.findViewById<View>(R.id.button_group) as ButtonGroup

        /**
         * The title and options are bound here and again in setParam; the select listener is
         * attached before setItems.
         */
        init {
            titleText.text = param.title
            group.setOnSelectListener(this)
            group.setItems(param.value.toInt(), param.values, param.titles)
        }

        /**
         * The number passed as i is stored directly as the new value and compared with the current
         * value truncated to Int. Selecting what is already stored sends nothing.
         */
        override fun onSelect(v: ButtonGroup, i: Int) {
            if (param.value.toInt() != i) {
                param.value = i.toFloat()
                this@ParamAdapter.dispatchChanged(param)
            }
        }

        fun setParam(param: RadioParam) {
            this.param = param
            titleText.text = param.title
            group.setItems(param.value.toInt(), param.values, param.titles)
        }
    }

    /**
     * 枚举参数视图持有者
     */
    private inner class EnumViewHolder(itemView: View, private var param: EnumParam)
        : SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        /**
         * Position of the current key in param.keys. It drives the seek bar progress and the shown
         * value, and param.value is derived from it on every user change.
         */
        private var selectedIndex: Int = 0
        private val titleText: TextView = itemView.findViewById<View>(R.id.text_title) as TextView
        private val valueText: TextView = itemView.findViewById<View>(R.id.text_value) as TextView
        private val seekBar: SeekBar = itemView.findViewById<View>(R.id.seekbar) as SeekBar

        init {

            seekBar.setOnSeekBarChangeListener(this)
            itemView.findViewById<View>(R.id.btn_inc).setOnClickListener(this)
            itemView.findViewById<View>(R.id.btn_dec).setOnClickListener(this)
            syncIndex()
            refresh()
        }

        /**
         * Looks up the stored value among keys: with keys [10, 20, 30] and value 20f it sets 1.
         * With no match it falls back to 0, as EnumParam.formatValue does.
         */
        private fun syncIndex() {
            val keys = param.keys
            var i = 0
            val n = keys.size
            while (i < n) {
                if (keys[i] == param.value.toInt()) {
                    selectedIndex = i
                    return
                }
                i++
            }
            selectedIndex = 0
        }

        /**
         * Shows values[selectedIndex], not the key itself, so values must be at least as long as
         * keys and neither may be empty. The seek bar has one step per key, so three keys give max
         * 2.
         */
        private fun refresh() {
            titleText.text = param.title
            val v = param.values[selectedIndex]
            valueText.setText(param.formatter?.invoke(v) ?: FormatUtils.formatNumber(v, param.decimals))
            seekBar.max = param.keys.size - 1
            seekBar.progress = selectedIndex
        }

        fun setParam(param: EnumParam) {
            this.param = param
            syncIndex()
            refresh()
        }

        /**
         * Moves one key at a time and stops at both ends. At the first or last key the value stays
         * equal, so no refresh or notification happens.
         */
        override fun onClick(v: View?) {
            val old = param.value
            when (v?.id) {
                R.id.btn_inc -> {
                    if (selectedIndex < param.keys.size - 1) {
                        selectedIndex++
                        param.value = param.keys[selectedIndex].toFloat()
                    }
                }
                R.id.btn_dec -> {
                    if (selectedIndex > 0) {
                        selectedIndex--
                        param.value = param.keys[selectedIndex].toFloat()
                    }
                }
            }
            if (old != param.value) {
                refresh()
                this@ParamAdapter.dispatchChanged(param)
            }
        }

        /**
         * Progress is used directly as an index into keys. The value is written at once but
         * reported only in onStopTrackingTouch.
         */
        override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                selectedIndex = progress
                param.value = param.keys[selectedIndex].toFloat()
                refresh()
            }
        }

        override fun onStartTrackingTouch(bar: SeekBar?) {}

        override fun onStopTrackingTouch(bar: SeekBar?) {
            this@ParamAdapter.dispatchChanged(param)
        }
    }

    /**
     * 图片参数视图持有者
     */
    private inner class ImageViewHolder(private val itemView: View, private var param: ImageParam)
        : View.OnClickListener {
        /**
         * -1 means no option matched. syncSelected updates it only on a match, so on a rebind with
         * no match the earlier index stays.
         */
        private var selected: Int = -1
        private val titleText: TextView = itemView.findViewById<View>(R.id.text_title) as TextView
        private val container: ConstraintLayout = itemView.findViewById<View>(R.id.container) as ConstraintLayout
        private val flow: Flow = itemView.findViewById<View>(R.id.flow) as Flow

        init {
            syncSelected()
            bindItems()
        }

        private fun syncSelected() {
            val values = param.values
            var i = 0
            val n = values.size
            while (i < n) {
                if (values[i] == param.value.toInt()) {
                    selected = i

                    break
                }
                i++
            }
        }

        /**
         * Inflates one option view per image with attachToRoot false and adds it to container at
         * position i. Each view gets id 1000 + i, which updateSelection and onClick use to find
         * the option again. The ConstraintSet gives every option wrap-content size before applyTo,
         * and the Flow lays out the referenced ids.
         */
        fun bindItems() {
            titleText.text = param.title
            val referencedIds = ArrayList<Int>()
            val inflater = LayoutInflater.from(itemView.context)
            val cloneable = ConstraintSet()
            val images = param.images
            var i = 0
            val n = images.size
            while (i < n) {
                val image = images[i]

                // 创建项目
                val view = inflater.inflate(R.layout.item_image_option, container, false)
                val iv = view.findViewById<View>(R.id.image_view) as ImageView
                val check = view.findViewById<View>(R.id.image_check) as ImageView
                val mask = view.findViewById<View>(R.id.image_mask) as ImageView
                val text = view.findViewById<View>(R.id.text_item) as TextView
                iv.setImageResource(image.toInt())
                text.text = param.titles[i]
                // An option is marked when its value equals the stored value truncated to Int; the
                // check and the mask follow the same test.
                check.visibility = if (param.value.toInt() == param.values[i]) View.VISIBLE else View.GONE
                mask.visibility = if (param.value.toInt() == param.values[i]) View.VISIBLE else View.GONE
                view.id = 1000 + i
                view.setOnClickListener(this)
                referencedIds.add(view.id)
                cloneable.constrainWidth(view.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                cloneable.constrainHeight(view.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)

                container.addView(view, i)

                i++
            }

            // 设置引用列表
            flow.referencedIds = referencedIds.toIntArray()

            // 设置约束
            cloneable.applyTo(container)
        }

        fun getParam(): ImageParam {
            return param
        }

        /**
         * Needs the option views with ids 1000 to 1000 + n - 1 that bindItems added. It shows the
         * check and mask only on the option at selected and copies that option's value into
         * param.value. With selected -1, every option is unmarked and value is left as it was.
         */
        fun updateSelection() {
            val n = param.values.size
            var i = 0
            while (i < n) {
                val view = container.findViewById<View>(1000 + i)
                val check = view.findViewById<View>(R.id.image_check) as ImageView
                val mask = view.findViewById<View>(R.id.image_mask) as ImageView
                check.visibility = if (i == selected) View.VISIBLE else View.GONE
                mask.visibility = if (i == selected) View.VISIBLE else View.GONE
                if (i == selected) {
                    param.value = param.values[i].toFloat()
                }
                i++
            }
        }

        /**
         * Recovers the option index from the id set in bindItems, e.g. id 1002 means index 2.
         * Clicking the option that is already selected does nothing.
         */
        override fun onClick(v: View?) {
            if (v != null) {
                val index = v.id - 1000
                if (selected != index) {
                    selected = index
                    updateSelection()
                    this@ParamAdapter.dispatchChanged(this.param)
                }
            }
        }

        /**
         * Re-reads the selection from the new item and updates the marks on the option views
         * already in container; the option views themselves are reused here, not rebuilt.
         */
        fun setParam(param: ImageParam) {
            this.param = param
            syncSelected()
            updateSelection()
        }
    }

    /**
     * 图片参数视图持有者
     */
    private inner class ModelViewHolder(private val itemView: View, private val param: ModelParam) {

        private val titleText: TextView = itemView.findViewById<View>(R.id.text_title) as TextView
        private val container: ConstraintLayout = itemView.findViewById<View>(R.id.container) as ConstraintLayout
        private val flow: Flow = itemView.findViewById<View>(R.id.flow) as Flow

        init {
            bindItems()
        }

        /**
         * Builds one option view per image, as ImageViewHolder.bindItems does, with the same 1000
         * + i ids. It sets no click listener and no selection marks, so the row only displays
         * titles and images.
         */
        fun bindItems() {
            titleText.text = param.title
            val referencedIds = ArrayList<Int>()
            val inflater = LayoutInflater.from(itemView.context)
            val cloneable = ConstraintSet()
            val images = param.images
            var i = 0
            val n = images.size
            while (i < n) {
                val image = images[i]

                // 创建项目
                val view = inflater.inflate(R.layout.item_model_option, container, false)
                val iv = view.findViewById<View>(R.id.image_view) as ImageView
                val text = view.findViewById<View>(R.id.text_item) as TextView
                iv.setImageResource(image.toInt())
                text.text = param.titles[i]
                view.id = 1000 + i
                referencedIds.add(view.id)
                cloneable.constrainWidth(view.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                cloneable.constrainHeight(view.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)

                container.addView(view, i)

                i++
            }

            // 设置引用列表
            flow.referencedIds = referencedIds.toIntArray()

            // 设置约束
            cloneable.applyTo(container)
        }
    }

    /**
     * 参数变更通知
     */
    interface ParamChangeListener {
        /**
         * Receives the same ParamItem instance the adapter holds, already carrying the new value.
         */
        fun onParamChanged(param: ParamItem)
    }

    companion object
}
