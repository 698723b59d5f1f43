/*
 * Holds a page of drone devices plus their cumulative work statistics.
 */
package com.ixdenix.ags.model

data class DroneList(
    val stat: DroneStat
) : Page<DroneDevice>(0) {
    /**
     * Totals for the whole list.
     */
    class DroneStat(
        val workArea: Float,//累计作业亩数
        val sortieCount: Int,//累计作业架次
        val flightTime: Long,//累计作业时长 单位：分钟
    )
}
