package com.ixdenix.ags.model

import java.util.HashMap

/**
 * Plain data holder: every field except estimateArea is var, so instances can be reassigned after
 * construction.
 */
data class TaskList(
    var  taskId: Long,   //任务ID
    var taskName: String,  //任务名
    var  taskPercent:Int,  //完成进度
    var  groupNames: List<String>,  //分区编号
    var  startTime: Long,  //开始时间戳
    var cropNames: List<String>,    //作物编号
    val  estimateArea: Float,  //预估面积
    var  isComplete:Boolean,     //作业已完成
    var  groups : HashMap<String, String>,  //分区列表 的 id 和名字
    var  crops : HashMap<String, String>,  //作物列表 的 id 和名字
)
