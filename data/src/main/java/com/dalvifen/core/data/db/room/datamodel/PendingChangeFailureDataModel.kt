/*
 * Defines the Room table recording why a queued pending_change failed, with its error type, retry
 * count, and first and last attempt times in integer columns.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.ForeignKey
import androidx.room3.PrimaryKey
import com.dalvifen.core.common.Uuid

/**
 * With CASCADE, deleting the parent pending_change row also deletes its failure row.
 */
@Entity(
    tableName = "pending_change_failure",
    foreignKeys = [
        ForeignKey(
            entity = PendingChangeDataModel::class,
            parentColumns = ["id"],
            childColumns = ["pending_change_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
/**
 * Because the primary key is the parent's id, each pending change has at most one failure row.
 */
data class PendingChangeFailureDataModel(
    @PrimaryKey
    @ColumnInfo(name = "pending_change_id", typeAffinity = ColumnInfo.TEXT)
    val pendingChangeId: Uuid,

    @ColumnInfo(name = "error_type", typeAffinity = ColumnInfo.TEXT)
    val errorType: String,

    @ColumnInfo(name = "retry_count", typeAffinity = ColumnInfo.INTEGER, defaultValue = "0")
    val retryCount: Long = 0,

    @ColumnInfo(name = "last_attempt_at", typeAffinity = ColumnInfo.INTEGER)
    val lastAttemptAt: Long,

    @ColumnInfo(name = "first_failed_at", typeAffinity = ColumnInfo.INTEGER)
    val firstFailedAt: Long,
)
