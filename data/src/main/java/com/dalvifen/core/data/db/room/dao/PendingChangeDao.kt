/*
 * Room access object for the pending_change table, whose rows record an entity name, an operation,
 * an optional entity id, a creation time and a retry count. Most list reads and every cutoff-based
 * delete filter on created_at with an inclusive cutoff, and the cutoff reads return the oldest
 * rows first. Writes go through one SQL upsert keyed on id. Two Kotlin wrappers adapt results and
 * inputs: one groups the touched entity ids, and the other routes an empty exclusion set to the
 * plain cutoff delete.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Query
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel
import kotlinx.coroutines.flow.Flow

@Dao
abstract class PendingChangeDao {
    /**
     * Room re-runs this query and emits a fresh list whenever the pending_change table is written,
     * so collectors see the queue in creation order after each change.
     */
    @Query("SELECT * FROM pending_change ORDER BY created_at ASC")
    abstract fun observePendingChanges(): Flow<List<PendingChangeDataModel>>

    @Query("SELECT * FROM pending_change ORDER BY created_at ASC")
    abstract suspend fun selectAll(): List<PendingChangeDataModel>

    /**
     * The cutoff is inclusive, so a row created exactly at createdAt is returned, matching what
     * deleteBefore removes for the same value.
     */
    @Query("SELECT * FROM pending_change WHERE created_at <= :createdAt ORDER BY created_at ASC")
    abstract suspend fun selectBefore(createdAt: Long): List<PendingChangeDataModel>

    /**
     * No ORDER BY here or in selectByEntityAndOperation, so row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM pending_change WHERE entity = :entity")
    abstract suspend fun selectByEntity(entity: String): List<PendingChangeDataModel>

    @Query("SELECT * FROM pending_change WHERE entity = :entity AND created_at <= :createdAt ORDER BY created_at ASC")
    abstract suspend fun selectByEntityBefore(entity: String, createdAt: Long): List<PendingChangeDataModel>

    @Query("SELECT * FROM pending_change WHERE entity = :entity AND operation = :operation")
    abstract suspend fun selectByEntityAndOperation(entity: String, operation: String): List<PendingChangeDataModel>

    @Query(
        """
        SELECT * FROM pending_change
        WHERE entity = :entity AND operation = :operation AND created_at <= :createdAt
        ORDER BY created_at ASC
        """
    )
    abstract suspend fun selectByEntityAndOperationBefore(
        entity: String,
        operation: String,
        createdAt: Long
    ): List<PendingChangeDataModel>

    @Query("SELECT * FROM pending_change WHERE entity_id IS NOT NULL")
    protected abstract suspend fun selectWithEntityId(): List<PendingChangeDataModel>

    /**
     * Rows are paired as entity to id, grouped by entity and deduplicated; for example (task, A),
     * (task, B), (task, A) and (note, C) give {task=[A, B], note=[C]}. An entity whose rows all
     * lack an id does not appear.
     */
    suspend fun selectChangedEntityIds(): Map<String, Set<Uuid>> {
        return selectWithEntityId()
            .mapNotNull { change -> change.entityId?.let { change.entity to it } }
            .groupBy({ it.first }, { it.second })
            .mapValues { it.value.toSet() }
    }

    /**
     * On an existing id every column is overwritten, including created_at and retry_count, so an
     * upsert without retryCount resets the count to 0.
     */
    @Query(
        """
        INSERT INTO pending_change(id, entity, operation, entity_id, created_at, retry_count)
        VALUES (:id, :entity, :operation, :entityId, :createdAt, :retryCount)
        ON CONFLICT(id) DO UPDATE SET
          entity = excluded.entity,
          operation = excluded.operation,
          entity_id = excluded.entity_id,
          created_at = excluded.created_at,
          retry_count = excluded.retry_count
        """
    )
    abstract suspend fun upsert(
        id: Uuid,
        entity: String,
        operation: String,
        entityId: Uuid?,
        createdAt: Long,
        retryCount: Long = 0,
    )

    /**
     * Passes the model's retryCount through, so upserting a loaded row keeps its count instead of
     * taking the default 0.
     */
    suspend fun upsert(change: PendingChangeDataModel) {
        upsert(
            id = change.id,
            entity = change.entity,
            operation = change.operation,
            entityId = change.entityId,
            createdAt = change.createdAt,
            retryCount = change.retryCount,
        )
    }

    /**
     * An id with no row updates nothing and raises no error.
     */
    @Query("UPDATE pending_change SET retry_count = :retryCount WHERE id = :id")
    abstract suspend fun updateRetryCount(id: Uuid, retryCount: Long)

    @Query("DELETE FROM pending_change WHERE entity = :entity")
    abstract suspend fun deleteByEntity(entity: String)

    @Query("DELETE FROM pending_change WHERE entity = :entity AND created_at <= :createdAt")
    abstract suspend fun deleteByEntityBefore(entity: String, createdAt: Long)

    @Query(
        """
        DELETE FROM pending_change
        WHERE entity = :entity AND operation = :operation AND created_at <= :createdAt
        """
    )
    abstract suspend fun deleteByEntityAndOperationBefore(
        entity: String,
        operation: String,
        createdAt: Long
    )

    @Query("DELETE FROM pending_change WHERE created_at <= :createdAt")
    abstract suspend fun deleteBefore(createdAt: Long)

    suspend fun deleteBeforeExcludingIds(createdAt: Long, excludedIds: Set<Uuid>) {
        // With nothing to keep, the plain cutoff delete gives the same result without binding an
        // empty list into NOT IN.
        if (excludedIds.isEmpty()) {
            deleteBefore(createdAt)
            return
        }
        deleteBeforeExcludingIdsInternal(createdAt, excludedIds)
    }

    /**
     * JvmSuppressWildcards keeps the parameter as Set<Uuid> for Room, which expands each id into
     * its own placeholder in the IN list.
     */
    @Query("DELETE FROM pending_change WHERE created_at <= :createdAt AND id NOT IN (:excludedIds)")
    protected abstract suspend fun deleteBeforeExcludingIdsInternal(
        createdAt: Long,
        excludedIds: Set<@JvmSuppressWildcards Uuid>,
    )

    @Query("DELETE FROM pending_change")
    abstract suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM pending_change")
    abstract suspend fun countAll(): Long

}
