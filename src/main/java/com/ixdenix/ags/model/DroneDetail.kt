package com.ixdenix.ags.model

// 飞机详情信息
data class DroneDetail(
    val staticInfo: DroneDevice, // 固定信息
    val dynamicInfo: UserStatistic, // 统计信息
)
