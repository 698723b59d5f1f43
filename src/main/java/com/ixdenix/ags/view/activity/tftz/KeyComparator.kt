/*
 * Orders items by the droneId of TftzReportActivity.DroneSeries; an item of any other type makes
 * the cast throw.
 */
package com.ixdenix.ags.view.activity.tftz

import java.util.Comparator

class KeyComparator<T> : Comparator<T> {
    override fun compare(p1: T, p2: T): Int {
        return compareValues(
            (p1 as TftzReportActivity.DroneSeries).droneId,
            (p2 as TftzReportActivity.DroneSeries).droneId
        )
    }
}
