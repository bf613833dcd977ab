/*
 * Defines the Room table of queued changes: one row per change, keyed by a Uuid and tagged with an
 * entity name and an operation, both stored as free text.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.Index
import androidx.room3.PrimaryKey
import com.dalvifen.core.common.Uuid

/**
 * The two indexes serve lookups by entity alone and by entity together with operation.
 */
@Entity(
    tableName = "pending_change",
    indices = [
        Index(name = "pending_change_entity_idx", value = ["entity"]),
        Index(name = "pending_change_entity_operation_idx", value = ["entity", "operation"]),
    ],
)
/**
 * retryCount defaults to 0 in Kotlin and in the column, so new rows start with no retries counted.
 */
data class PendingChangeDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT)
    val id: Uuid,

    @ColumnInfo(name = "entity", typeAffinity = ColumnInfo.TEXT)
    val entity: String,

    @ColumnInfo(name = "operation", typeAffinity = ColumnInfo.TEXT)
    val operation: String,

    @ColumnInfo(name = "entity_id", typeAffinity = ColumnInfo.TEXT)
    val entityId: Uuid?,

    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.INTEGER)
    val createdAt: Long,

    @ColumnInfo(name = "retry_count", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0")
    val retryCount: Long = 0,
)
