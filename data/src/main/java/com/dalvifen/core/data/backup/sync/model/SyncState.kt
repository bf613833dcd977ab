package com.dalvifen.core.data.backup.sync.model

/**
 * Represents the current state of the sync engine.
 */
sealed interface SyncState {
    data object Idle : SyncState
    data object Syncing : SyncState
    /**
     * retryCount records how many retries have been attempted since the failure began.
     */
    data class Failed(val retryCount: Int) : SyncState
}
