/*
 * Declares the write side of the pending-change log: adding an entry with markDirty, and removing
 * entries by timestamp cut-off, entity, operation or all at once.
 */
package com.dalvifen.core.data.backup.sync.datasource

import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation

interface PendingChangeWriteSource {
    /**
     * entityId is optional and defaults to null for callers that pass none.
     */
    suspend fun markDirty(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        entityId: String? = null,
    )
    suspend fun deleteBefore(timestamp: Long)
    suspend fun deleteBeforeExcludingIds(timestamp: Long, excludedIds: Set<String>)
    suspend fun deleteByEntity(entity: PendingChangeEntity)
    suspend fun deleteByEntityBefore(entity: PendingChangeEntity, timestamp: Long)
    suspend fun deleteByEntityAndOperationBefore(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        timestamp: Long,
    )
    suspend fun clearAll()
}
