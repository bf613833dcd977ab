package com.dalvifen.core.data.backup.sync.datasource

import com.dalvifen.core.data.db.room.dao.SyncMetadataDao

internal class ZeroRoomSyncMetadataDataSource(
    private val syncMetadataDao: SyncMetadataDao,
) : SyncMetadataLocalSource {

    override suspend fun getLastSyncTimestamp(): Long =
        syncMetadataDao.selectLastSyncTimestamp()

    override suspend fun setLastSyncTimestamp(timestamp: Long) {
        syncMetadataDao.upsertLastSyncTimestamp(timestamp)
    }

    /**
     * Zero is stored rather than clearing the row; a read gives 0 for "never synced" either way.
     */
    override suspend fun resetLastSyncTimestamp() {
        setLastSyncTimestamp(0L)
    }
}
