/*
 * Holds a merge outcome: remote items to upsert, local ids to delete.
 */
package com.dalvifen.core.data.backup.sync.merge

internal data class RoomConflictPlan<T>(
    val remotesToUpsert: List<T>,
    val localIdsToDelete: Set<String>,
)
