/*
 * Declares reading local data into a backup snapshot and writing one back, with restore reporting
 * success as a Boolean.
 */
package com.dalvifen.core.data.backup.snapshot

import com.dalvifen.core.data.backup.model.ZeroBackupSnapshot

/**
 * Local snapshot access for backups.
 */
interface BackupSnapshotLocalSource {
    suspend fun createSnapshot(): ZeroBackupSnapshot
    suspend fun restoreSnapshot(snapshot: ZeroBackupSnapshot): Boolean
}
