/*
 * Immutable value pairing a title string with a type string; data-class equality compares both
 * fields.
 */
package com.ixdenix.ags.model

data class FaqTypePojo(
    val title: String,
    val type: String
)
