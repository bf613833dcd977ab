/*
 * Runs the given query on the connection and turns every result row into a PendingChangeDataModel,
 * returning them as a list in the order the statement yields them. Column positions are found by
 * name once, before any row is read, so the query must return id, entity, operation, entity_id,
 * created_at and retry_count. Text ids pass through RoomPersistenceConverters.textToUuid, while a
 * NULL entity_id stays null. The statement is closed in the finally block even if mapping throws.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel

@SuppressLint("RestrictedApi")
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
internal suspend  fun selectWithEntityId(connection: SQLiteConnection, sql: String): List<PendingChangeDataModel> {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // Lookups sit outside the loop so each name is resolved once, and a missing column fails
    // before any row is mapped.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
    val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
    val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
    val _result: MutableList<PendingChangeDataModel> = mutableListOf()
    while (_stmt.step()) {
      val _item: PendingChangeDataModel
      val _tmpId: Uuid
      val _tmp: String
      _tmp = _stmt.getText(_columnIndexOfId)
      _tmpId = RoomPersistenceConverters.textToUuid(_tmp)
      val _tmpEntity: String
      _tmpEntity = _stmt.getText(_columnIndexOfEntity)
      val _tmpOperation: String
      _tmpOperation = _stmt.getText(_columnIndexOfOperation)
      // entity_id is nullable, so isNull is checked first and the converter only ever sees real
      // text.
      val _tmpEntityId: Uuid?
      val _tmp_1: String?
      if (_stmt.isNull(_columnIndexOfEntityId)) {
        _tmp_1 = null
      } else {
        _tmp_1 = _stmt.getText(_columnIndexOfEntityId)
      }
      _tmpEntityId = _tmp_1?.let { RoomPersistenceConverters.textToUuid(it) }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpRetryCount: Long
      _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount)
      _item = PendingChangeDataModel(
        id = _tmpId,
        entity = _tmpEntity,
        operation = _tmpOperation,
        entityId = _tmpEntityId,
        createdAt = _tmpCreatedAt,
        retryCount = _tmpRetryCount,
      )
      _result.add(_item)
    }
    // An empty result set gives an empty list, never null.
    return _result
  } finally {
    _stmt.close()
  }
}
