/*
 * Lists the five outcomes a restore can report, one data object each, so a when over them can be
 * exhaustive.
 */
package com.dalvifen.core.domain.backup.repository

sealed interface BackupRestoreResult {
    data object Restored : BackupRestoreResult
    data object NoRemoteBackup : BackupRestoreResult
    data object MissingKey : BackupRestoreResult
    data object Failed : BackupRestoreResult
    data object NotLoggedIn : BackupRestoreResult
}
