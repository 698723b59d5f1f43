package com.ixdenix.ags.model

/**
 * 无人机列表
 *
 * @param droneId 无人机id
 * @param droneName 无人机名称
 * @param zzDroneNum 无人机序列号
 * @param modelName 设备型号
 * @param oprName AB点用户
 * @param oprUserName 正照用户
 * @param status 设备状态  1：未绑定  2：已被绑定
 * @param pictureUrl 图片路径
 * @param auth 权限  1：拥有无人机  2：绑定用户
 * @param activeTime 激活时间
 * @param rtkStartTime rtk起始时间
 * @param rtkPrice 租赁价格
 * @param droneIsLock 设备是否锁定  1：未锁定  2：锁定
 */
data class DroneDevice(
    val droneId: String, val droneName: String?, val zzDroneNum: String?, val modelName: String,
    val oprName: String?, val oprUserName: String?,
    val status: Int, val pictureUrl: String, val auth: Int, val activeTime: String,
    val zzAccountName: String, val droneIsLock: Int,
    val zzIsLock: Int,
    val yyIsLock: Int,
    val rtkStartTime: Long, val rtkEndTime: Long?, val rtkPrice: Float?,
) {
    /**
     * Set after construction rather than passed in, so it is left out of the generated equals,
     * hashCode, copy and toString; two devices differing only in userId compare equal. It stays
     * null until assigned.
     */
    var userId: Long? = null
}
