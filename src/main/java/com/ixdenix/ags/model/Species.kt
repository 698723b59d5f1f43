/*
 * Pairs an Int cropId with cropName; generated equality compares both fields.
 */
package com.ixdenix.ags.model

data class Species(val cropId: Int,
                   val cropName: String)
