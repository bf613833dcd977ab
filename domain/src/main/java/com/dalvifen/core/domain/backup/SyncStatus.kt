/*
 * The two sync states, SYNCED and PENDING, that SyncEngine.observeSyncStatus emits.
 */
package com.dalvifen.core.domain.backup

enum class SyncStatus {
    SYNCED,
    PENDING,
}
