/*
 * Room entity for the Session table, with one row per session. Each row holds the app and profile
 * it belongs to, optional device details, client IP, country, browser and OS, a last-active time
 * and an active flag. Each row must point to an AppRoomDataModel row matched on the pair
 * (profileId, appId). Deleting that app row cascades and removes its sessions.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * The composite foreign key needs AppRoomDataModel to have a primary key or unique index over
 * exactly (profileId, id), since SQLite rejects the key otherwise. The (profileId, appId) index
 * also lets the child columns be looked up when a parent row is deleted and the cascade runs. The
 * other indices back filtering by profile and active flag, by device, or by active flag alone.
 */
@Entity(
    tableName = "Session",
    indices = [
        Index(value = ["profileId", "appId"], name = "session_profile_app_id_idx"),
        Index(value = ["profileId", "isActive"], name = "session_profile_active_idx"),
        Index(value = ["deviceId"], name = "session_device_id_idx"),
        Index(value = ["isActive"], name = "session_is_active_idx"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = AppRoomDataModel::class,
            parentColumns = ["profileId", "id"],
            childColumns = ["profileId", "appId"],
            onDelete = ForeignKey.Companion.CASCADE
        )
    ]
)
/**
 * isActive is stored as INTEGER 0/1. The SQL default of 1 only applies to inserts that omit the
 * column, while the Kotlin default true covers objects built in code. deviceName defaults to null.
 */
data class SessionRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.Companion.TEXT)
    val id: String,

    @ColumnInfo(name = "appId", typeAffinity = ColumnInfo.Companion.TEXT)
    val appId: String,

    @ColumnInfo(name = "profileId", typeAffinity = ColumnInfo.Companion.TEXT)
    val profileId: String,

    @ColumnInfo(name = "appName", typeAffinity = ColumnInfo.Companion.TEXT)
    val appName: String,

    @ColumnInfo(name = "appDomainName", typeAffinity = ColumnInfo.Companion.TEXT)
    val appDomainName: String,

    @ColumnInfo(name = "appProfileImage", typeAffinity = ColumnInfo.Companion.TEXT)
    val appProfileImage: String?,

    @ColumnInfo(name = "deviceId", typeAffinity = ColumnInfo.Companion.TEXT)
    val deviceId: String?,

    @ColumnInfo(name = "deviceName", typeAffinity = ColumnInfo.Companion.TEXT)
    val deviceName: String? = null,

    @ColumnInfo(name = "ipAddress", typeAffinity = ColumnInfo.Companion.TEXT)
    val ipAddress: String,

    @ColumnInfo(name = "countryCode", typeAffinity = ColumnInfo.Companion.TEXT)
    val countryCode: String,

    @ColumnInfo(name = "browser", typeAffinity = ColumnInfo.Companion.TEXT)
    val browser: String,

    @ColumnInfo(name = "os", typeAffinity = ColumnInfo.Companion.TEXT)
    val os: String,

    @ColumnInfo(name = "lastActive", typeAffinity = ColumnInfo.Companion.INTEGER)
    val lastActive: Long,

    @ColumnInfo(name = "isActive", typeAffinity = ColumnInfo.Companion.INTEGER, defaultValue = "1")
    val isActive: Boolean = true,
)
