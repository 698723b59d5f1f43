/*
 * Holds spraying statistics as read-only values, with areas and spray volume as Float and time and
 * counts as Int.
 */
package com.ixdenix.ags.model

data class TftzStatic(
    val sprayArea: Float,                // 作业面积
    val todaySprayArea: Float,           // 今日作业面积
    val subSprayArea: Float,
    val flightTime: Int,                 // 飞行时长
    val droneCount: Int,                 // 飞机数量
    val flightCount: Int,                // 飞行架次
    val sprayCapacity: Float,            // 喷洒量
)
