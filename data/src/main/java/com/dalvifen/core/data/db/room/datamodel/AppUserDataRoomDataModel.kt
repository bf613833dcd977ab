/*
 * Defines the Room table of per-app user details, where each row ties one (profileId, appId) pair
 * to a User row through userId.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index

/**
 * With (profileId, appId) as the primary key, each app has at most one row here, and the id column
 * is not part of that key. Two cascades apply: deleting the referenced app, or deleting the
 * referenced user, removes the row. The first index covers the same columns as the primary key,
 * and the userId index serves the user foreign key.
 */
@Entity(
    tableName = "AppUserData",
    primaryKeys = ["profileId", "appId"],
    foreignKeys = [
        ForeignKey(
            entity = AppRoomDataModel::class,
            parentColumns = ["profileId", "id"],
            childColumns = ["profileId", "appId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = UserRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["userId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["profileId", "appId"], name = "app_user_data_profile_app_idx"),
        Index(value = ["userId"], name = "app_user_data_user_id_idx")
    ]
)
/**
 * The name, email, phone and gender fields are nullable TEXT. The ids and both timestamps must
 * always be present.
 */
data class AppUserDataRoomDataModel(
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT) val id: String,
    @ColumnInfo(name = "profileId", typeAffinity = ColumnInfo.TEXT) val profileId: String,
    @ColumnInfo(name = "appId", typeAffinity = ColumnInfo.TEXT) val appId: String,
    @ColumnInfo(name = "userId", typeAffinity = ColumnInfo.TEXT) val userId: String,
    @ColumnInfo(name = "firstName", typeAffinity = ColumnInfo.TEXT) val firstName: String?,
    @ColumnInfo(name = "lastName", typeAffinity = ColumnInfo.TEXT) val lastName: String?,
    @ColumnInfo(name = "emailAddress", typeAffinity = ColumnInfo.TEXT) val emailAddress: String?,
    @ColumnInfo(name = "phoneNumber", typeAffinity = ColumnInfo.TEXT) val phoneNumber: String?,
    @ColumnInfo(name = "gender", typeAffinity = ColumnInfo.TEXT) val gender: String?,
    @ColumnInfo(name = "createdAt", typeAffinity = ColumnInfo.INTEGER) val createdAt: Long,
    @ColumnInfo(name = "updatedAt", typeAffinity = ColumnInfo.INTEGER) val updatedAt: Long
)
