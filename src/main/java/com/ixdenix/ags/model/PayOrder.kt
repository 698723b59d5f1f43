/*
 * Bundles a payment request's six immutable strings; timestamp is text, not a number.
 */
package com.ixdenix.ags.model

data class PayOrder(val appid: String,
                    val partnerid: String,
                    val prepayid: String,
                    val noncestr: String,
                    val timestamp: String,
                    val sign: String)
