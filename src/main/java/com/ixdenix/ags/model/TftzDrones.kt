/*
 * Room entity for the table tftz_drone_list, holding one row per yyAccountId primary key with that
 * account's name and its list of drone ids.
 */
package com.ixdenix.ags.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tftz_drone_list")
data class TftzDrones(
    @PrimaryKey
    val yyAccountId: Long,
    val yyAccountName: String,
    @ColumnInfo(name = "droneIds")
    val droneIds: MutableList<String>
)
