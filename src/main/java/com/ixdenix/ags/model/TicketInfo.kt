/*
 * Holds invoice details as a data class: only the constructor values take part in equals,
 * hashCode, toString and copy.
 */
package com.ixdenix.ags.model

/****************************************
 * 功能说明：发票信息
 ****************************************/
data class TicketInfo(
        val ticketType: Int,
        val busiName: String,
        val taxNum: String,
        val regAddress: String?,
        val contactPhone: String?,
        val bank: String?,
        val bankAccount: String?,
        val getterPhone: String,
        val getterName: String,
        val getterAddress: String) {

    /**
     * Declared in the class body, so it starts at 0, can be set only from inside this class, and
     * copy() resets it to 0.
     */
    var createTime: Long = 0
        private set

    var ticketId: Long = 0
        private set

    var userId: Long = 0
        private set
}
