/*
 * Room entity holding a single row of sync state: the time of the last sync, which is 0 when no
 * sync has been recorded.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.PrimaryKey

@Entity(tableName = "sync_metadata")
data class SyncMetadataDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.INTEGER, defaultValue = "1")
    val storageKey: Long = SINGLE_ROW_KEY,

    @ColumnInfo(name = "last_sync_timestamp", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0")
    val lastSyncTimestamp: Long = 0L
) {
    companion object {
        /**
         * Every instance defaults to this primary key, which matches the column's SQL default of
         * 1.
         */
        const val SINGLE_ROW_KEY = 1L
    }
}
