/*
 * Holds one default-profile choice per account, keyed by account_id, and tracked separately from
 * the active choice. Its row can only reference a profile belonging to the same account through
 * the (profile_id, account_id) foreign key. The row disappears when its account or referenced
 * profile is deleted.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index

@Entity(
    tableName = "account_default_profile_selection",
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
            name = "idx_account_default_profile_selection_profile_id",
        ),
        Index(
            value = ["profile_id", "account_id"],
            name = "idx_account_default_profile_selection_profile_account",
        ),
    ],
)
data class AccountDefaultProfileSelectionRoomDataModel(
    @ColumnInfo(name = "account_id", typeAffinity = ColumnInfo.TEXT)
    val accountId: String,
    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT)
    val profileId: String,
)
