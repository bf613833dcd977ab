/*
 * Stores at most one active-profile choice per account, because account_id alone is the primary
 * key. The composite foreign key on (profile_id, account_id) only accepts a profile whose own
 * account_id matches this row's account. Deleting either the account or that profile cascades and
 * removes the selection.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index

@Entity(
    tableName = "account_active_profile_selection",
    primaryKeys = ["account_id"],
    foreignKeys = [
        ForeignKey(
            entity = AccountRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["account_id"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id", "account_id"],
            childColumns = ["profile_id", "account_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [
        Index(
            value = ["profile_id"],
            name = "idx_account_active_profile_selection_profile_id",
        ),
        Index(
            value = ["profile_id", "account_id"],
            name = "idx_account_active_profile_selection_profile_account",
        ),
    ],
)
data class AccountActiveProfileSelectionRoomDataModel(
    @ColumnInfo(name = "account_id", typeAffinity = ColumnInfo.TEXT)
    val accountId: String,
    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT)
    val profileId: String,
)
