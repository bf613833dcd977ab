/*
 * Exposes SyncStatus as a Flow, with non-suspending start and stop of observation and suspending
 * sync calls.
 */
package com.dalvifen.core.domain.backup

import kotlinx.coroutines.flow.Flow

interface SyncEngine {
    fun observeSyncStatus(): Flow<SyncStatus>
    fun startObserving()
    fun stop()
    suspend fun startSync()
    suspend fun startSyncIfStale()
    suspend fun uploadOnly()
}
