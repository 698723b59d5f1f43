package app.device

class ScaledIfComparator(private val scale: Int) : Comparator<PointSorter.Item> {

    override fun compare(o1: PointSorter.Item, o2: PointSorter.Item): Int {
        // 按乘以缩放比例后的 y 比较
        return (o1.y * scale).compareTo(o2.y * scale)
    }
}
