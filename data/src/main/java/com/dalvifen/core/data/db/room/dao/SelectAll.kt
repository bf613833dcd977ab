/*
 * Materializes all rows of the given SQL into PendingChangeDataModel objects, using the same
 * mapping as observePendingChanges. Columns are resolved by name, id and entity_id are parsed from
 * text to UUIDs, and created_at and retry_count are read as longs. Nothing is bound here, so the
 * statement runs with only what its SQL text specifies.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel

public suspend fun selectAll(connection: SQLiteConnection, sql: String): List<PendingChangeDataModel>
    {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // All six indexes are looked up before stepping. A renamed column therefore fails immediately
    // instead of partway through the rows.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
    val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
    val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
    val _result: MutableList<PendingChangeDataModel> = mutableListOf()
    // Each step loads the next row. The loop ends when step returns false, and zero rows return an
    // empty list.
    while (_stmt.step()) {
      val _item: PendingChangeDataModel
      val _tmp: String = _stmt.getText(_columnIndexOfId)
      val _tmpId = RoomPersistenceConverters.textToUuid(_tmp)
      val _tmpEntity: String
      _tmpEntity = _stmt.getText(_columnIndexOfEntity)
      val _tmpOperation: String
      _tmpOperation = _stmt.getText(_columnIndexOfOperation)
      val _tmp_1: String?
      if (_stmt.isNull(_columnIndexOfEntityId)) {
        _tmp_1 = null
      } else {
        _tmp_1 = _stmt.getText(_columnIndexOfEntityId)
      }
      // Only a non-null text value reaches textToUuid. A row with NULL entity_id yields entityId =
      // null.
      val _tmpEntityId = if (_tmp_1 == null) null else RoomPersistenceConverters.textToUuid(_tmp_1)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpRetryCount: Long
      _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount)
      _item =
          PendingChangeDataModel(id = _tmpId,
              entity = _tmpEntity,
              operation = _tmpOperation,
              entityId = _tmpEntityId,
              createdAt = _tmpCreatedAt,
              retryCount = _tmpRetryCount)
      _result.add(_item)
    }
    return _result
  } finally {
    // The statement is closed whether the loop finishes or a conversion throws.
    _stmt.close()
  }
}
