/*
 * Sorts items in ascending order of their ScreenPoint x coordinate.
 */
package app.viewmodel

import geom.primitive.ScreenPoint

class PolygonComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as ScreenPoint).x, (p1 as ScreenPoint).x)
    }
}
