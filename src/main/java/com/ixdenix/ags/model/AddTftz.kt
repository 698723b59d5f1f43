/*
 * Immutable record whose fields may all be null except zfMonitor, which must always be given.
 */
package com.ixdenix.ags.model

data class AddTftz(
    val tftzId:Long?,
    val tftzName:String?,
    val startDate:Long?,
    val endDate:Long?,
    val region:Int?,
    val cropId:Int?,
    val address:String?,
    val workType:Int?,
    val zfMonitor:Boolean
)
