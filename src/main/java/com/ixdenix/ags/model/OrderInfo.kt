/*
 * Carries one order's details, fixed after construction except alreadyOrder and isCancel.
 */
package com.ixdenix.ags.model

/**
 * Those two var flags count in the generated equals and hashCode, so flipping one changes an
 * instance's identity as a set element or map key.
 */
data class OrderInfo(val orderId: Int,
                     val orderName: String,
                     val mDistance:Double,
                     val address:String,
                     val unitPrice:Double,
                     val estimateArea: Double,
                     val startTime: Long,
                     val workDays: Int,
                     val cropNameList: List<String>,
                     val isPair: Boolean,
                     val taskId: Int,
                     val selectType: Int,
                     var alreadyOrder: Boolean,
                     var isCancel: Boolean) {

    companion object{
        const val ORDER_OTHER = 1
        const val ORDER_FREE = 2
    }
}
