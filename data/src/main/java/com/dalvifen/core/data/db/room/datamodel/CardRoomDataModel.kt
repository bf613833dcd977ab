/*
 * Defines the Room table "card" for cards that each belong to one row of ProfileRoomDataModel
 * through profile_id. The foreign key uses CASCADE, so deleting a profile also deletes all of its
 * cards. Columns keep explicit snake_case names and type affinities. Flags and timestamps are held
 * as Long values in INTEGER columns.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * The (profile_id, is_primary) index is not unique, so the schema alone does not stop several
 * cards of one profile from having is_primary set. Only (id, profile_id) is declared unique.
 */
@Entity(
    tableName = "card",
    foreignKeys = [
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["profile_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["profile_id"], name = "idx_card_profile_id"),
        Index(value = ["profile_id", "is_primary"], name = "idx_card_primary"),
        Index(value = ["id", "profile_id"], name = "idx_card_id_profile_id_unique", unique = true),
    ]
)
/**
 * Because the primary key is the caller-supplied text id, inserting a second card with the same id
 * breaks the key constraint. The card number column holds text that is stored as given, and
 * is_primary falls back to 0 when a row leaves it unset.
 */
data class CardRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT)
    val id: String,
    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT) val profileId: String,
    @ColumnInfo(name = "card_holder_name", typeAffinity = ColumnInfo.TEXT) val cardHolderName: String,
    @ColumnInfo(name = "encrypted_card_number", typeAffinity = ColumnInfo.TEXT) val encryptedCardNumber: String,
    @ColumnInfo(name = "expiry_month", typeAffinity = ColumnInfo.INTEGER) val expiryMonth: Long,
    @ColumnInfo(name = "expiry_year", typeAffinity = ColumnInfo.INTEGER) val expiryYear: Long,
    @ColumnInfo(name = "card_type", typeAffinity = ColumnInfo.TEXT) val cardType: String,
    @ColumnInfo(name = "is_primary", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0") val isPrimary: Long = 0,
    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.INTEGER) val createdAt: Long,
    @ColumnInfo(name = "updated_at", typeAffinity = ColumnInfo.INTEGER) val updatedAt: Long
)
