/*
 * Defines the profile table, where each profile belongs to one account and is deleted together
 * with it when that account row is removed.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * Id is already the primary key, so the unique index on (id, account_id) adds no new limit on
 * rows. It does give that pair the unique index SQLite requires of a composite foreign key parent.
 */
@Entity(
    tableName = "profile",
    foreignKeys = [ForeignKey(
        entity = AccountRoomDataModel::class,
        parentColumns = ["id"],
        childColumns = ["account_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [
        Index("account_id", name = "idx_profile_account_id"),
        Index("id", "account_id", name = "idx_profile_id_account_id_unique", unique = true)
    ]
)
data class ProfileRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT) val id: String,
    @ColumnInfo(name = "account_id", typeAffinity = ColumnInfo.TEXT) val accountId: String,
    @ColumnInfo(name = "name", typeAffinity = ColumnInfo.TEXT) val name: String,
    @ColumnInfo(name = "first_name", typeAffinity = ColumnInfo.TEXT) val firstName: String?,
    @ColumnInfo(name = "last_name", typeAffinity = ColumnInfo.TEXT) val lastName: String?,
    @ColumnInfo(name = "gender", typeAffinity = ColumnInfo.TEXT) val gender: String?,
    @ColumnInfo(name = "date_of_birth", typeAffinity = ColumnInfo.TEXT) val dateOfBirth: String?,
    @ColumnInfo(name = "avatar_path", typeAffinity = ColumnInfo.TEXT) val avatarPath: String?,
    @ColumnInfo(name = "avatar_url", typeAffinity = ColumnInfo.TEXT) val avatarUrl: String?,
    @ColumnInfo(name = "kyc_status", typeAffinity = ColumnInfo.TEXT, defaultValue = "'UNVERIFIED'") val kycStatus: String = "UNVERIFIED",
    @ColumnInfo(name = "is_default", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0") val isDefault: Long = 0,
    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.INTEGER) val createdAt: Long,
    @ColumnInfo(name = "updated_at", typeAffinity = ColumnInfo.INTEGER) val updatedAt: Long
)
