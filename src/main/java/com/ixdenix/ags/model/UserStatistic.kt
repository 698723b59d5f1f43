package com.ixdenix.ags.model

/** 用户（或飞机）累计作业统计 */
data class UserStatistic(
    val allSprayMu: Float,
    val allFlyNum: Int,
    val allFlyTime: Float,
)
