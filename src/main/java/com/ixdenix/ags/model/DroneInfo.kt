package com.ixdenix.ags.model

/**
 * Holds one track sample: position in degrees plus the area, flow, speed and height readings taken
 * at recordTime.
 */
data class DroneInfo(
    val lng: Double,//经度
    val lat: Double,//纬度
    val mha: Float,//面积
    val flowSpeed: Float,//流速
    val xspeed: Float,//速度
    val height: Float,//高度
    val recordTime: Long,//起始时间戳
)
