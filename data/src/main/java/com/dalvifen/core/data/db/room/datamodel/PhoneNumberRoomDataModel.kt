/*
 * Defines the Room table of phone numbers, each tied by profile_id to a profile row and removed by
 * cascade when that profile is deleted.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * The unique (profile_id, phone_number) index stops one profile from holding the same number
 * twice, and the unique (id, profile_id) index lets other tables reference both columns as a
 * composite foreign key parent.
 */
@Entity(
    tableName = "phone_number",
    foreignKeys = [
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["profile_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [
        Index(name = "idx_phone_number_profile_id", value = ["profile_id"]),
        Index(name = "idx_phone_number", value = ["phone_number"]),
        Index(name = "idx_phone_number_profile_unique", value = ["profile_id", "phone_number"], unique = true),
        Index(name = "idx_phone_number_primary", value = ["profile_id", "is_primary"]),
        Index(name = "idx_phone_number_id_profile_id_unique", value = ["id", "profile_id"], unique = true),
    ],
)
/**
 * isPrimary is an integer flag defaulting to 0, and its (profile_id, is_primary) index is not
 * unique, so this table allows several primary rows per profile.
 */
data class PhoneNumberRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT)
    val id: String,

    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT)
    val profileId: String,

    @ColumnInfo(name = "phone_number", typeAffinity = ColumnInfo.TEXT)
    val phoneNumber: String,

    @ColumnInfo(name = "is_primary", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0")
    val isPrimary: Long = 0,

    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.INTEGER)
    val createdAt: Long,

    @ColumnInfo(name = "updated_at", typeAffinity = ColumnInfo.INTEGER)
    val updatedAt: Long,
)
