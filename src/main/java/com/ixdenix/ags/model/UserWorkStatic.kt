/*
 * Immutable holder for a user's sortie count and float work totals.
 */
package com.ixdenix.ags.model

data class UserWorkStatic(
    val sortieCount: Int,
    val flightTime: Float,

    val sprayRange: Float,
    val sprayCapacity: Float,
    val mileage: Float,



)
