/*
 * Declares the read side of the pending-change log: a Flow that watches the whole list, one-shot
 * suspend lookups filtered by entity, operation and timestamp cut-off, and two summary calls.
 */
package com.dalvifen.core.data.backup.sync.datasource

import com.dalvifen.core.data.backup.sync.model.PendingChange
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import kotlinx.coroutines.flow.Flow

interface PendingChangeQuerySource {
    fun observePendingChanges(): Flow<List<PendingChange>>
    suspend fun getAll(): List<PendingChange>
    suspend fun getBefore(timestamp: Long): List<PendingChange>
    suspend fun getByEntity(entity: PendingChangeEntity): List<PendingChange>
    suspend fun getByEntityBefore(entity: PendingChangeEntity, timestamp: Long): List<PendingChange>
    suspend fun getByEntityAndOperation(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
    ): List<PendingChange>
    suspend fun getByEntityAndOperationBefore(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        timestamp: Long,
    ): List<PendingChange>
    /**
     * Groups the changed ids by entity, one set per entity, so a repeated id under the same entity
     * appears once.
     */
    suspend fun getChangedEntityIds(): Map<PendingChangeEntity, Set<String>>
    suspend fun hasPendingChanges(): Boolean
}
