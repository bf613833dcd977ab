/*
 * Records pending sync changes through PendingChangeDao and prunes them by timestamp, entity and
 * operation. markDirty builds a row id from the entity, operation and entity id, so marking the
 * same change again upserts the same row instead of adding a new one. Every delete passes enum
 * names as strings, and turns string ids into UUIDs, before handing them to the DAO.
 */
package com.dalvifen.core.data.backup.sync.datasource

import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import com.dalvifen.core.data.db.room.dao.PendingChangeDao

internal class ZeroRoomPendingChangeWriter(
    private val pendingChangeDao: PendingChangeDao,
) : PendingChangeWriteSource {

    override suspend fun markDirty(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        entityId: String?,
    ) {
        // A null entityId becomes empty, so for an entity E and operation O every mark with no id
        // shares the key "E:O:" and so one row.
        val idempotencyKey = "${entity.name}:${operation.name}:${entityId.orEmpty()}"
        // retryCount always starts at 0 and createdAt takes the current time on each mark.
        pendingChangeDao.upsert(
            id = idempotencyKey.toUuid(),
            entity = entity.name,
            operation = operation.name,
            entityId = entityId?.toUuid(),
            createdAt = SystemTimeProvider.currentTimeMillis(),
            retryCount = 0L,
        )
    }

    override suspend fun deleteBefore(timestamp: Long) {
        pendingChangeDao.deleteBefore(timestamp)
    }

    override suspend fun deleteBeforeExcludingIds(timestamp: Long, excludedIds: Set<String>) {
        // Each excluded id goes through toUuid to match the stored id form, and the set drops any
        // duplicates.
        pendingChangeDao.deleteBeforeExcludingIds(timestamp, excludedIds.map(String::toUuid).toSet())
    }

    override suspend fun deleteByEntity(entity: PendingChangeEntity) {
        pendingChangeDao.deleteByEntity(entity.name)
    }

    override suspend fun deleteByEntityBefore(
        entity: PendingChangeEntity,
        timestamp: Long,
    ) {
        pendingChangeDao.deleteByEntityBefore(entity.name, timestamp)
    }

    override suspend fun deleteByEntityAndOperationBefore(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        timestamp: Long,
    ) {
        pendingChangeDao.deleteByEntityAndOperationBefore(entity.name, operation.name, timestamp)
    }

    override suspend fun clearAll() {
        pendingChangeDao.deleteAll()
    }
}
