/*
 * Orders items by their Chart xdata value; an item that is not a Chart makes the cast throw.
 */
package com.ixdenix.ags.view.activity.tftz

import com.ixdenix.ags.model.Chart
import java.util.Comparator

class ChartXComparator<T> : Comparator<T> {
    override fun compare(p1: T, p2: T): Int {
        return compareValues((p1 as Chart).xdata, (p2 as Chart).xdata)
    }
}
