/*
 * Holds one work record for a block as plain data: linked IDs and names, progress and spray
 * figures, boundary coordinates and name lists.
 */
package com.ixdenix.ags.model

/**
 * Every property is a mutable var except farmerName and farmerPhone, which are read-only and the
 * only ones that can be null.
 */
data class BlockWorksDetail(
    var workId: Long,
    var blockId: Long,
    var taskId: Long,
    var updateTime: Long,
    var workPercent: Int,
    var sprayArea: Float,
    var boundary: Array<DoubleArray>,
    var calibPoints: DoubleArray, // 标定点地理坐标 长度（longitude, latitude）
    var blockName: String,
    var area: Float,
    var groupName: String,
    var groupId: Long,
    var taskName: String,
    var isComplete: Boolean,
    var region: Int,
    var regionName: String,
    var drugQuantity: Float,
    var flightCount: Int,
    var createTime: Long,
    var workNum: String,
    var cropNames: List<String>, // 作物名称列表
    var workTypeNames: List<String>, // 防治类型列表
    var operUserNames: List<String>, // 操作手名称列表
    val farmerName: String?, // 农户真实姓名
    val farmerPhone: String?, // 农户登录手机号
)
