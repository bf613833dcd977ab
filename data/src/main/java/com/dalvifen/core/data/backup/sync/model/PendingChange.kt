/*
 * Holds one pending change: its id, entity kind, operation, optional target entity id and creation
 * instant.
 */
package com.dalvifen.core.data.backup.sync.model

import kotlin.time.Instant

data class PendingChange(
    val id: String,
    val entity: PendingChangeEntity,
    val operation: PendingChangeOperation,
    val entityId: String?,
    val createdAt: Instant,
)
