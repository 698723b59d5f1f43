package com.ixdenix.ags.model

/** 一个架次的飞行轨迹 */
data class FlyHistoryLocus(
    val sprayWidth: Float,
    val sprayCapacity: Float,
    val timeLength: Long,
    val droneInfos: List<DroneInfo>?,
    val posData: List<String>?,
)
