/*
 * Supplies per-type callbacks and a key-to-local-id map for resolving remote conflicts.
 */
package com.dalvifen.core.data.backup.sync.merge

internal data class RoomConflictStrategy<T, K>(
    val shouldSkipRemote: (T) -> Boolean,
    val remoteId: (T) -> String,
    val remoteKey: (T) -> K,
    val localIdsByKey: Map<K, String>,
)
