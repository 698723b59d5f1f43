/*
 * Immutable value class holding three strings: a title, its info text and a type.
 */
package com.ixdenix.ags.model

data class FaqPojo(
    val title: String,
    val info: String,
    val type: String
)
