/*
 * Keeps the last sync time as a Long that can be read, set and reset.
 */
package com.dalvifen.core.data.backup.sync.datasource

interface SyncMetadataLocalSource {
    suspend fun getLastSyncTimestamp(): Long
    suspend fun setLastSyncTimestamp(timestamp: Long)
    suspend fun resetLastSyncTimestamp()
}
