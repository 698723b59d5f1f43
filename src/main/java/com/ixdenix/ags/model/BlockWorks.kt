package com.ixdenix.ags.model

/**
 * Plain data holder for one field's work record; every property except farmerName is non-null, so
 * all must be supplied at construction. Properties are mutable, so changing one after the object
 * is used as a hash key changes its data-class hashCode.
 */
data class BlockWorks(
    var workId: Long,                       //作业ID
    var blockId: Long,                      //田块ID
    var accountId: Long,                    //作业农户ID
    var groupId: Long,                      //作业组织ID
    var updateTime: Long,                   //上传时间
    var workPercent: Int,                   //作业进度
    var sprayArea: Float,                   //作业面积
    var blockName: String,                  //作业田块名称
    var area: Float,                        //田块面积
    var groupName: String,                  //作业组织名称
    var taskName: String,                   //作业任务
    var region: Int,                        //所在区域
    var regionName: String,                 //区域名称
    var isComplete: Boolean,                // 田块是否已作业完成
    var search: String,                     // 检索字段
    var blockNum: String,                   //田块编号
    var operUserNames: MutableList<String>,    //作业人员列表
    val farmerName: String?                   //农户名称
)
