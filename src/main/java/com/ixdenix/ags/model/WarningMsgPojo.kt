/*
 * Immutable warning record with drone, account and anomaly text fields, a read flag stored as an
 * Int, and a Long bulletin id.
 */
package com.ixdenix.ags.model

data class WarningMsgPojo (
    val createTime: String,
    val droneId: String,
    val zzAccountName: String,
    val oddType: String,
    val oddPlace: String,
    val oddDes: String,
    val isRead:Int,
    val droneName: String,
    val oprUserName: String,
    val yyAccountName: String,
    val oddBulletinId: Long

) {
    /**
     * Five distinct Int codes, one through five, usable as compile-time constants.
     */
    companion object {
        const val QRJFQ = 1
        const val QFYC = 2
        const val ZWBF = 3

        const val TQYC = 4

        const val MSBF = 5
    }
}
