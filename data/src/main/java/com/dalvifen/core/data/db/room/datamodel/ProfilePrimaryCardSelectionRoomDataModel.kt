/*
 * Defines the Room table storing each profile's chosen primary card, with profile_id as primary
 * key so a profile has at most one selection.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index

/**
 * The composite foreign key to (id, profile_id) on the card table means the chosen card must
 * belong to the same profile, and deleting either the profile or the card removes the selection.
 */
@Entity(
    tableName = "profile_primary_card_selection",
    primaryKeys = ["profile_id"],
    foreignKeys = [
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["profile_id"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = CardRoomDataModel::class,
            parentColumns = ["id", "profile_id"],
            childColumns = ["card_id", "profile_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [
        Index(name = "idx_profile_primary_card_selection_card_profile", value = ["card_id", "profile_id"]),
    ],
)
data class ProfilePrimaryCardSelectionRoomDataModel(
    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT)
    val profileId: String,

    @ColumnInfo(name = "card_id", typeAffinity = ColumnInfo.TEXT)
    val cardId: String,
)
