/*
 * Keeps at most one primary phone number per profile in the same way, with profile_id as the sole
 * primary key and each row pointing at one phone number row.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index

/**
 * Matching phone_number_id and profile_id together against the phone number row means a profile
 * can only pick a number of its own, and cascades clear the choice when either parent row goes.
 */
@Entity(
    tableName = "profile_primary_phone_number_selection",
    primaryKeys = ["profile_id"],
    foreignKeys = [
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["profile_id"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = PhoneNumberRoomDataModel::class,
            parentColumns = ["id", "profile_id"],
            childColumns = ["phone_number_id", "profile_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(
            "phone_number_id",
            "profile_id",
            name = "idx_profile_primary_phone_selection_phone_profile"
        )
    ]
)
data class ProfilePrimaryPhoneNumberSelectionRoomDataModel(
    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT)
    val profileId: String,
    @ColumnInfo(name = "phone_number_id", typeAffinity = ColumnInfo.TEXT)
    val phoneNumberId: String
)
