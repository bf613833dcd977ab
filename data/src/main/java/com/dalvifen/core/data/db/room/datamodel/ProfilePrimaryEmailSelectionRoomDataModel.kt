/*
 * Keeps at most one primary email choice per profile, since profile_id alone is the primary key
 * and each row points at one email row.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index

/**
 * The email key pairs id with profile_id, so a profile can only select an email of its own, and
 * deleting the profile or that email removes the choice.
 */
@Entity(
    tableName = "profile_primary_email_selection",
    primaryKeys = ["profile_id"],
    foreignKeys = [
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["profile_id"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = EmailRoomDataModel::class,
            parentColumns = ["id", "profile_id"],
            childColumns = ["email_id", "profile_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("email_id", "profile_id", name = "idx_profile_primary_email_selection_email_profile")
    ]
)
data class ProfilePrimaryEmailSelectionRoomDataModel(
    @ColumnInfo(name = "profile_id", typeAffinity = ColumnInfo.TEXT)
    val profileId: String,
    @ColumnInfo(name = "email_id", typeAffinity = ColumnInfo.TEXT)
    val emailId: String
)
