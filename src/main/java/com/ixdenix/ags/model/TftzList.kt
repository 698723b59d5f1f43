/*
 * Describes one tftz entry: its name, date range, crops, address, region, work type and spray
 * area, with its drone count and how many drones are not yet confirmed.
 */
package com.ixdenix.ags.model

/**
 * Only tftzId, tftzName, the two dates, cropNames and address are var; cropNames and workArea may
 * be null, and data-class equality compares every field.
 */
data class TftzList constructor(
    var tftzId: Long,
    var tftzName: String,
    var startDate: Long,
    var endDate: Long,
    var cropNames: List<String>?,
    val workArea: Float?,
    var address: String,
    /**
     * 无人机数量
     */
    val droneCount: Int,
    /**
     * 待确认无人机数量
     */
    val noSureDroneCount: Int,
    /**
     * 是否为植保检测 true :是 false 否
     */
    val zfMonitor: Boolean,
    val region: Int,
    val regionName: String,
    /**
     * 作物id
     */
    val cropId: Int,
    val cropName: String,
    val userPhone: String,
    val sprayArea: Float,
    /**
     * 作业类型
     */
    val workType: Int,
    val workTypeName: String
) {
}
