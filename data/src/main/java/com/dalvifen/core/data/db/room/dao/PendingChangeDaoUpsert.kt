/*
 * Binds six values to placeholders 1 through 6 in the order id, entity, operation, entity_id,
 * created_at, retry_count, then steps once to run the write. The caller's sql must list its
 * placeholders in that same order.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters

@SuppressLint("RestrictedApi")
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
internal suspend  fun upsert(
  connection: SQLiteConnection,
  sql: String,
  id: Uuid,
  entity: String,
  operation: String,
  entityId: Uuid?,
  createdAt: Long,
  retryCount: Long,
) {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, RoomPersistenceConverters.uuidToText(id))
    _argIndex = 2
    _stmt.bindText(_argIndex, entity)
    _argIndex = 3
    _stmt.bindText(_argIndex, operation)
    _argIndex = 4
    // A null entityId binds SQL NULL instead of calling the converter. This matches the nullable
    // read of entity_id in selectWithEntityId.
    entityId?.let {
      _stmt.bindText(_argIndex, RoomPersistenceConverters.uuidToText(it))
    } ?: run {
      _stmt.bindNull(_argIndex)
    }
    _argIndex = 5
    _stmt.bindLong(_argIndex, createdAt)
    _argIndex = 6
    _stmt.bindLong(_argIndex, retryCount)
    _stmt.step()
  } finally {
    // The finally block releases the statement even when a bind or the step throws.
    _stmt.close()
  }
}
