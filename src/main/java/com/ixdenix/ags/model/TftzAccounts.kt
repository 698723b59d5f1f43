/*
 * Room entity for the table tftz_account_info; accountId is the primary key, so each id maps to
 * one row.
 */
package com.ixdenix.ags.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tftz_account_info")
data class TftzAccounts(
    @PrimaryKey()
    val accountId: Long,
    val accountName: String
)
