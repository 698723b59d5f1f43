package ui

/**
 * Edits of what is being measured: each drops the last entry taken (the measure screens' undo of
 * the last point, the slice screen's undo of the last cut).
 */
object PointListEditor {
    @JvmStatic
    fun <T> dropLast(points: MutableList<T>) {
        // An empty list is left as it is, so undoing with nothing taken does nothing.
        if (points.isNotEmpty()) points.removeAt(points.lastIndex)
    }
}
