/*
 * Reports how a snapshot download ended; only Success carries a snapshot, and the other four
 * outcomes carry no data.
 */
package com.dalvifen.core.data.backup.repository

import com.dalvifen.core.data.backup.model.ZeroBackupSnapshot

sealed interface SnapshotDownloadResult {
    data class Success(val snapshot: ZeroBackupSnapshot) : SnapshotDownloadResult
    data object NoRemoteBackup : SnapshotDownloadResult
    data object MissingKey : SnapshotDownloadResult
    data object NotLoggedIn : SnapshotDownloadResult
    data object Failed : SnapshotDownloadResult
}
