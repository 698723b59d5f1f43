/*
 * Mutable record of one work entry; every field is a var, so equals and hashCode change when
 * fields are updated in place.
 */
package com.ixdenix.ags.model

data class WorkDetail(
    var workId: Long,
    var blockId: Int,
    //记录上次工作获得的上次上传的时间
    var updateTime: Long,
    var workPercent: Int,
    //面积
    var sprayArea: Float,
    //药量
    var drugQuantity: Float,
    //架次
    var flightCount: Int,
    var createTime: Long,
    //作业编号
    var workNum: String,
    var planId: Int,
    var taskId: Int,
    //飞行时长
    var filghtTime:Int,
    //里程
    var odometer:Int,
    //作业方式
    var workType:Int
)
