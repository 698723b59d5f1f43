package ui

/** Edits of a point list being measured: each drops the last point taken (the measure screens' undo). */
object PointListEditor {
    @JvmStatic
    fun <T> simplify(points: MutableList<T>) {
        if (points.isNotEmpty()) points.removeAt(points.lastIndex)
    }

    @JvmStatic
    fun <T> sort(points: MutableList<T>) = simplify(points)
}
