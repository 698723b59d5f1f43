/*
 * Links one drone to a tftzId, with its optional account, data date range, spray area and sure
 * flag.
 */
package com.ixdenix.ags.model

data class TftzDrone constructor(
    val tftzId: Long,
    val droneId: String,
    val droneName: String?,
    val yyAccountId: Int?,
    val accountName: String?,
    val dataStartDate: Long,
    val dataEndDate: Long,
    /**
     * 喷洒面积
     */
    val sprayArea: Float,
    val sure: Boolean
) {
}
