/*
 * Defines the account row, keyed by a text id, with integer created_at and updated_at timestamps.
 * active_profile_id is nullable and carries no foreign key here, unlike the selection tables.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.PrimaryKey

@Entity(
    tableName = "account",
)
data class AccountRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT)
    val id: String,

    @ColumnInfo(name = "active_profile_id", typeAffinity = ColumnInfo.TEXT)
    val activeProfileId: String?,

    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.INTEGER)
    val createdAt: Long,

    @ColumnInfo(name = "updated_at", typeAffinity = ColumnInfo.INTEGER)
    val updatedAt: Long,
)
