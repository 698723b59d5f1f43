package app.device

class ScaledDoComparator(private val scale: Int) : Comparator<PointSorter.Item> {

    override fun compare(o1: PointSorter.Item, o2: PointSorter.Item): Int {
        // 按乘以缩放比例后的 x 比较
        return (o1.x * scale).compareTo(o2.x * scale)
    }
}
