/*
 * Room DAO for the pending_change_failure table, which holds at most one row per
 * pending_change_id. The upsert query inserts a row, or on a pending_change_id conflict overwrites
 * the other four columns with the new values. The overload that takes a data model only unpacks
 * its fields into that query. Single-row reads return null when no row matches, and the deletes
 * remove one change's record or the whole table.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Query

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.db.room.datamodel.PendingChangeFailureDataModel

@Dao
abstract class PendingChangeFailureDao {

    /**
     * first_failed_at is overwritten on conflict too. A caller that wants to keep the earliest
     * failure time must pass the stored value, for example one read through selectByChangeId.
     */
    @Query(
        """
    INSERT INTO pending_change_failure(
      pending_change_id,
      error_type,
      retry_count,
      last_attempt_at,
      first_failed_at
    )
    VALUES (
      :pendingChangeId,
      :errorType,
      :retryCount,
      :lastAttemptAt,
      :firstFailedAt
    )
    ON CONFLICT(pending_change_id) DO UPDATE SET
      error_type = excluded.error_type,
      retry_count = excluded.retry_count,
      last_attempt_at = excluded.last_attempt_at,
      first_failed_at = excluded.first_failed_at
    """
    )
    abstract suspend fun upsert(
        pendingChangeId: Uuid,
        errorType: String,
        retryCount: Long,
        lastAttemptAt: Long,
        firstFailedAt: Long,
    )

    suspend fun upsert(failure: PendingChangeFailureDataModel) {
        upsert(
            pendingChangeId = failure.pendingChangeId,
            errorType = failure.errorType,
            retryCount = failure.retryCount,
            lastAttemptAt = failure.lastAttemptAt,
            firstFailedAt = failure.firstFailedAt,
        )
    }

    /**
     * Both this query and selectRetryCount return null when no failure is recorded for the id.
     */
    @Query("SELECT * FROM pending_change_failure WHERE pending_change_id = :pendingChangeId")
    abstract suspend fun selectByChangeId(pendingChangeId: Uuid): PendingChangeFailureDataModel?

    @Query("SELECT retry_count FROM pending_change_failure WHERE pending_change_id = :pendingChangeId")
    abstract suspend fun selectRetryCount(pendingChangeId: Uuid): Long?

    @Query("UPDATE pending_change_failure SET retry_count = :retryCount WHERE pending_change_id = :pendingChangeId")
    abstract suspend fun updateRetryCount(pendingChangeId: Uuid, retryCount: Long)

    /**
     * Deleting an id that has no row changes nothing and raises no error.
     */
    @Query("DELETE FROM pending_change_failure WHERE pending_change_id = :pendingChangeId")
    abstract suspend fun deleteByChangeId(pendingChangeId: Uuid)

    @Query("DELETE FROM pending_change_failure")
    abstract suspend fun deleteAll()
}
