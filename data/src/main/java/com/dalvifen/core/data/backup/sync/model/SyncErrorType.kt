package com.dalvifen.core.data.backup.sync.model

/**
 * Classification of sync failures.
 */
enum class SyncErrorType { TRANSIENT, PERSISTENT, UNACTIONABLE }
