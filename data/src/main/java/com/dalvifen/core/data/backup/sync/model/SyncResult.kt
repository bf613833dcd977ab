package com.dalvifen.core.data.backup.sync.model

/**
 * Outcome of one sync cycle: success, retry, or skip.
 */
sealed interface SyncResult {
    data object Success : SyncResult

    /**
     * Failed cycle worth retrying; failedPendingChangeIds is empty unless specific changes are
     * named.
     */
    data class Retry(
        val error: SyncErrorType,
        val message: String,
        /**
         * Pending-change ids whose handling failed during the cycle.
         */
        val failedPendingChangeIds: Set<String> = emptySet(),
    ) : SyncResult

    /**
     * No sync needed.
     */
    data object Skip : SyncResult
}
