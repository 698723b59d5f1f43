/*
 * Compares any Number values as Longs, so 2.9 and 2 compare equal.
 */
package com.ixdenix.ags.view.activity.tftz

import java.util.Comparator

class LongComparator<T> : Comparator<T> {
    override fun compare(key1: T, key2: T): Int {
        return compareValues((key1 as Number).toLong(), (key2 as Number).toLong())
    }
}
