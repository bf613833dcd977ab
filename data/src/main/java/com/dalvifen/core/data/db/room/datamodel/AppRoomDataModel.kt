/*
 * Defines the Room table of apps, each scoped to a profile. Because the key is (profileId, id),
 * the same id can appear under different profiles. AppFieldValue and AppUserData rows refer to an
 * app by this pair.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index

/**
 * Deleting a profile cascades to its apps and, through them, to their dependent rows. The
 * profileId index serves lookups by profile, and the lastAccessed index serves filtering or
 * sorting on access time.
 */
@Entity(
    tableName = "App",
    primaryKeys = ["profileId", "id"],
    foreignKeys = [
        ForeignKey(
            entity = ProfileRoomDataModel::class,
            parentColumns = ["id"],
            childColumns = ["profileId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["profileId"], name = "app_profile_id_idx"),
        Index(value = ["lastAccessed"], name = "app_last_accessed_idx")
    ]
)
/**
 * iconUrl is the only nullable column. The timestamp columns are required INTEGER values.
 */
data class AppRoomDataModel(
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT) val id: String,
    @ColumnInfo(name = "name", typeAffinity = ColumnInfo.TEXT) val name: String,
    @ColumnInfo(name = "iconUrl", typeAffinity = ColumnInfo.TEXT) val iconUrl: String?,
    @ColumnInfo(name = "websiteUrl", typeAffinity = ColumnInfo.TEXT) val websiteUrl: String,
    @ColumnInfo(name = "profileId", typeAffinity = ColumnInfo.TEXT) val profileId: String,
    @ColumnInfo(name = "lastAccessed", typeAffinity = ColumnInfo.INTEGER) val lastAccessed: Long,
    @ColumnInfo(name = "createdAt", typeAffinity = ColumnInfo.INTEGER) val createdAt: Long,
    @ColumnInfo(name = "updatedAt", typeAffinity = ColumnInfo.INTEGER) val updatedAt: Long
)
