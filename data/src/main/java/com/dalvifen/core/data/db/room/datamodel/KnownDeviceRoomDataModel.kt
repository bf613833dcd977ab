/*
 * Defines the standalone Room table "known_device", which has no foreign key, keyed by device_id.
 * Only the platform, model and manufacturer columns may be null.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * The index on last_active_at supports filtering or ordering devices by their last activity time.
 */
@Entity(
    tableName = "known_device",
    indices = [
        Index(value = ["last_active_at"], name = "idx_known_device_last_active"),
    ]
)
/**
 * A second insert with an existing device_id conflicts with the primary key.
 */
data class KnownDeviceRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "device_id", typeAffinity = ColumnInfo.TEXT)
    val deviceId: String,
    @ColumnInfo(name = "display_name", typeAffinity = ColumnInfo.TEXT) val displayName: String,
    @ColumnInfo(name = "platform", typeAffinity = ColumnInfo.TEXT) val platform: String?,
    @ColumnInfo(name = "model", typeAffinity = ColumnInfo.TEXT) val model: String?,
    @ColumnInfo(name = "manufacturer", typeAffinity = ColumnInfo.TEXT) val manufacturer: String?,
    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.INTEGER) val createdAt: Long,
    @ColumnInfo(name = "last_active_at", typeAffinity = ColumnInfo.INTEGER) val lastActiveAt: Long
)
