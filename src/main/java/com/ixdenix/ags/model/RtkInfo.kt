/*
 * Immutable record of ids, an order type, a drone id, a creation time, a model name and a Float
 * pay value.
 */
package com.ixdenix.ags.model

data class RtkInfo(
    val taxTicketId: Long,
    val orderId: Long,
    val userId: Long,
    val orderType: Int,
    val droneId: String,
    val createTime: Long,
    val modelName: String,
    val pay:Float
)
