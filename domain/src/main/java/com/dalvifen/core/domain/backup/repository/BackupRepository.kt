/*
 * uploadLatest returns a Boolean; restoreFromRemote returns one of the BackupRestoreResult cases.
 */
package com.dalvifen.core.domain.backup.repository

interface BackupRepository {
    suspend fun uploadLatest(): Boolean

    suspend fun restoreFromRemote(): BackupRestoreResult
}
