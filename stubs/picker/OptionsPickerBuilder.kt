// Stand-in for the wheel picker library's option picker (not served here): one to three linked
// wheels (NumberPickers); a wheel lists the options under the ones chosen on its left, and on OK
// the chosen indexes go to the listener.
package picker

import android.content.Context
import android.widget.NumberPicker

class OptionsPickerBuilder(private val context: Context, private val listener: (Int, Int, Int) -> Unit) {
    private var first: List<*> = emptyList<Any>()
    private var second: List<List<*>>? = null
    private var third: List<List<List<*>>>? = null
    private var selected = intArrayOf(0, 0, 0)

    fun setPicker(options: List<*>) = setPicker(options, null, null)

    fun setPicker(first: List<*>, second: List<List<*>>?, third: List<List<List<*>>>?) = apply {
        this.first = first; this.second = second; this.third = third
    }

    fun setSelectOptions(vararg index: Int) = apply { index.copyInto(selected) }

    fun build(): PickerView {
        val wheels = List(if (third != null) 3 else if (second != null) 2 else 1) { NumberPicker(context) }
        // The options each wheel shows, given the wheels on its left.
        fun options(level: Int): List<*> = when (level) {
            0 -> first
            1 -> second?.getOrNull(wheels[0].value) ?: emptyList<Any>()
            else -> third?.getOrNull(wheels[0].value)?.getOrNull(wheels[1].value) ?: emptyList<Any>()
        }
        fun fill(level: Int, index: Int) {
            val names = options(level).map { (it as? PickerItem)?.pickerViewText ?: it.toString() }
            val wheel = wheels[level]
            wheel.displayedValues = null
            wheel.minValue = 0
            wheel.maxValue = maxOf(names.size - 1, 0)
            wheel.displayedValues = if (names.isEmpty()) arrayOf("") else names.toTypedArray()
            wheel.value = index.coerceIn(0, wheel.maxValue)
            if (level + 1 < wheels.size) fill(level + 1, selected[level + 1])
        }
        fill(0, selected[0])
        wheels.forEachIndexed { level, wheel ->
            wheel.setOnValueChangedListener { _, _, _ -> if (level + 1 < wheels.size) fill(level + 1, 0) }
        }
        return PickerView(context) {
            listener(wheels[0].value, wheels.getOrNull(1)?.value ?: 0, wheels.getOrNull(2)?.value ?: 0)
        }.apply { wheels.forEach { addView(it) } }
    }
}
