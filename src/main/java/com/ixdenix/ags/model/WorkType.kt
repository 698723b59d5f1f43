/*
 * Immutable pairing of a numeric work type id with its name.
 */
package com.ixdenix.ags.model

data class WorkType(
    val workTypeId: Int,
    val workTypeName: String
)
