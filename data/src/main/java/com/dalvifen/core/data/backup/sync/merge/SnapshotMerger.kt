/*
 * Merges a remote backup snapshot and reports the outcome as a Boolean.
 */
package com.dalvifen.core.data.backup.sync.merge

import com.dalvifen.core.data.backup.model.ZeroBackupSnapshot

interface SnapshotMerger {
    suspend fun merge(remoteSnapshot: ZeroBackupSnapshot): Boolean
}
