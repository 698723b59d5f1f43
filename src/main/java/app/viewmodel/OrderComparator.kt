/*
 * Sorts items in ascending order of RouteModel.RouteSegment order, casting each item.
 */
package app.viewmodel

class OrderComparator<T> : Comparator<T> {
    override fun compare(block0: T, block1: T): Int {
        return compareValues((block0 as RouteModel.RouteSegment).order, (block1 as RouteModel.RouteSegment).order)
    }

}
