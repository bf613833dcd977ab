/*
 * Gives callers one object for the pending-change log, forwarding every read to
 * PendingChangeQuerySource and every write to PendingChangeWriteSource. It adds no state or logic
 * of its own. The Before variants pass the timestamp cut-off through unchanged, so the sources
 * decide how it compares with stored entries. getChangedEntityIds and hasPendingChanges from the
 * query source are not passed on here.
 */
package com.dalvifen.core.data.backup.sync.datasource

import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.data.backup.sync.model.PendingChange
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import kotlinx.coroutines.flow.Flow
import me.tatarka.inject.annotations.Inject
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * One instance is kept per AccountScope, so callers within the same account share the same pair of
 * sources.
 */
@Inject
@SingleIn(AccountScope::class)
class PendingChangeDataSource(
    private val queries: PendingChangeQuerySource,
    private val writer: PendingChangeWriteSource,
) {
    fun observePendingChanges(): Flow<List<PendingChange>> = queries.observePendingChanges()

    suspend fun getAll(): List<PendingChange> = queries.getAll()

    suspend fun getBefore(timestamp: Long): List<PendingChange> = queries.getBefore(timestamp)

    suspend fun getByEntity(entity: PendingChangeEntity): List<PendingChange> =
        queries.getByEntity(entity)

    suspend fun getByEntityBefore(entity: PendingChangeEntity, timestamp: Long): List<PendingChange> =
        queries.getByEntityBefore(entity, timestamp)

    suspend fun getByEntityAndOperation(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
    ): List<PendingChange> = queries.getByEntityAndOperation(entity, operation)

    suspend fun getByEntityAndOperationBefore(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        timestamp: Long,
    ): List<PendingChange> =
        queries.getByEntityAndOperationBefore(entity, operation, timestamp)

    /**
     * entityId defaults to null and is handed to the writer exactly as given.
     */
    suspend fun markDirty(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        entityId: String? = null,
    ) {
        writer.markDirty(entity, operation, entityId)
    }

    suspend fun deleteBefore(timestamp: Long) {
        writer.deleteBefore(timestamp)
    }

    /**
     * excludedIds is passed along untouched; the writer decides which entries it spares.
     */
    suspend fun deleteBeforeExcludingIds(timestamp: Long, excludedIds: Set<String>) {
        writer.deleteBeforeExcludingIds(timestamp, excludedIds)
    }

    suspend fun deleteByEntity(entity: PendingChangeEntity) {
        writer.deleteByEntity(entity)
    }

    suspend fun deleteByEntityBefore(entity: PendingChangeEntity, timestamp: Long) {
        writer.deleteByEntityBefore(entity, timestamp)
    }

    suspend fun deleteByEntityAndOperationBefore(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        timestamp: Long,
    ) {
        writer.deleteByEntityAndOperationBefore(entity, operation, timestamp)
    }

    suspend fun clearAll() {
        writer.clearAll()
    }
}
