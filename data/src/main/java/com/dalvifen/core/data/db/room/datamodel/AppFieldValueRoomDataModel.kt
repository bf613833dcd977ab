/*
 * Defines the Room table that stores named field values for an app within a profile. The key
 * (profileId, appId, name) allows at most one value per field name for each app.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey

/**
 * The pair (profileId, appId) must match an existing App row's (profileId, id). Deleting that app
 * removes these rows, and so does deleting its profile, because App cascades from Profile.
 */
@Entity(
    tableName = "AppFieldValue",
    primaryKeys = ["profileId", "appId", "name"],
    foreignKeys = [
        ForeignKey(
            entity = AppRoomDataModel::class,
            parentColumns = ["profileId", "id"],
            childColumns = ["profileId", "appId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * isCustom is an INTEGER column, and both the Kotlin default and the SQL default are 0, so rows
 * that omit it read back as 0.
 */
data class AppFieldValueRoomDataModel(
    @ColumnInfo(name = "profileId", typeAffinity = ColumnInfo.TEXT) val profileId: String,
    @ColumnInfo(name = "appId", typeAffinity = ColumnInfo.TEXT) val appId: String,
    @ColumnInfo(name = "name", typeAffinity = ColumnInfo.TEXT) val name: String,
    @ColumnInfo(name = "title", typeAffinity = ColumnInfo.TEXT) val title: String,
    @ColumnInfo(name = "type", typeAffinity = ColumnInfo.TEXT) val type: String,
    @ColumnInfo(name = "fieldValue", typeAffinity = ColumnInfo.TEXT) val fieldValue: String,
    @ColumnInfo(name = "isCustom", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0") val isCustom: Long = 0
)
