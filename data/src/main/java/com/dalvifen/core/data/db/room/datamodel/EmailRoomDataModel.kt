/*
 * Defines the Room table "email" for addresses that each belong to one profile through profile_id.
 * The foreign key uses CASCADE, so deleting the profile removes its emails. The is_verified and
 * is_primary flags are INTEGER columns held as Long values, and each defaults to 0.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * The unique (profile_id, email_address) index rejects the same address twice within one profile,
 * but allows it under different profiles. SQLite compares text with BINARY collation by default,
 * so "A@x" and "a@x" count as different addresses. idx_email_address supports lookup by address
 * across all profiles.
 */
@Entity(
    tableName = "email",
    foreignKeys = [
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["profile_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["profile_id"], name = "idx_email_profile_id"),
        Index(value = ["email_address"], name = "idx_email_address"),
        Index(value = ["profile_id", "email_address"], name = "idx_email_profile_address_unique", unique = true),
        Index(value = ["profile_id", "is_primary"], name = "idx_email_primary"),
        Index(value = ["id", "profile_id"], name = "idx_email_id_profile_id_unique", unique = true),
    ]
)
/**
 * Both flags default to 0, so a new row counts as neither verified nor primary unless the caller
 * sets them.
 */
data class EmailRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT)
    val id: String,
    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT) val profileId: String,
    @ColumnInfo(name = "email_address", typeAffinity = ColumnInfo.TEXT) val emailAddress: String,
    @ColumnInfo(name = "is_verified", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0") val isVerified: Long = 0,
    @ColumnInfo(name = "is_primary", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0") val isPrimary: Long = 0,
    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.INTEGER) val createdAt: Long,
    @ColumnInfo(name = "updated_at", typeAffinity = ColumnInfo.INTEGER) val updatedAt: Long
)
