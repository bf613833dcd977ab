/*
 * Reads and writes rows of the SQLite table pending_change and maps each row to a
 * PendingChangeDataModel. Every query prepares one statement on the connection Room supplies,
 * binds its arguments by 1-based position, steps through the result and closes the statement in a
 * finally block. Reads run read-only and outside a transaction, and writes run inside a
 * transaction. observePendingChanges wraps the same full-table query as selectAll in a Flow that
 * Room re-runs whenever pending_change is invalidated, so each write method below also triggers a
 * fresh emission. UUID arguments are bound as text through RoomPersistenceConverters.uuidToText.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.appendPlaceholders
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements the abstract PendingChangeDao on top of the RoomDatabase passed in, which supplies
 * the connections for every query and the invalidation tracking for the Flow.
 */
@Suppress("ktlint")
public class PendingChangeDao_Impl(
  private val __db: RoomDatabase,
) : PendingChangeDao() {

  /**
   * Emits the whole queue, oldest created_at first, as a new list each time the query runs; an
   * empty table emits an empty list rather than nothing.
   */
  override fun observePendingChanges(): Flow<List<PendingChangeDataModel>> {
    val _sql: String = "SELECT * FROM pending_change ORDER BY created_at ASC"
    // The table name array tells Room which invalidations re-run the block, and false means the
    // read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("pending_change")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once, before the row loop, so the mapping does not depend
        // on column order in the table; a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        // step returns false once no rows are left, so a table with no rows skips the loop and
        // yields an empty list.
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          // entity_id is the only nullable column: a SQL NULL becomes a null entityId, and any
          // other value is read through getUuidColumn.
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or row
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the same rows in the same order as observePendingChanges, but once, as a suspending
   * call.
   */
  override suspend fun selectAll(): List<PendingChangeDataModel> {
    val _sql: String = "SELECT * FROM pending_change ORDER BY created_at ASC"
    // The flags ask Room for a read-only connection (true) without a transaction (false); every
    // read below uses the same pair.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every change created at or before the given time, oldest first.
   */
  override suspend fun selectBefore(createdAt: Long): List<PendingChangeDataModel> {
    // The comparison is inclusive: with createdAt = 1000, a row stamped 1000 is returned and one
    // stamped 1001 is not.
    val _sql: String = "SELECT * FROM pending_change WHERE created_at <= ? ORDER BY created_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is index 1, since SQLite parameter indices start at 1.
        _stmt.bindLong(_argIndex, createdAt)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every change whose entity column equals the argument exactly; an entity with no rows
   * gives an empty list.
   */
  override suspend fun selectByEntity(entity: String): List<PendingChangeDataModel> {
    // No ORDER BY here, so the order of the rows is whatever SQLite returns and callers cannot
    // rely on creation order.
    val _sql: String = "SELECT * FROM pending_change WHERE entity = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entity)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Combines the entity filter with the inclusive created_at cutoff and keeps oldest-first
   * ordering.
   */
  override suspend fun selectByEntityBefore(entity: String, createdAt: Long):
      List<PendingChangeDataModel> {
    val _sql: String =
        "SELECT * FROM pending_change WHERE entity = ? AND created_at <= ? ORDER BY created_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order follows the placeholder order in the SQL: entity first, then the time cutoff.
        _stmt.bindText(_argIndex, entity)
        _argIndex = 2
        _stmt.bindLong(_argIndex, createdAt)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches rows on both entity and operation with exact text equality; like selectByEntity, the
   * result has no defined order.
   */
  override suspend fun selectByEntityAndOperation(entity: String, operation: String):
      List<PendingChangeDataModel> {
    val _sql: String = "SELECT * FROM pending_change WHERE entity = ? AND operation = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entity)
        _argIndex = 2
        _stmt.bindText(_argIndex, operation)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Narrows to one entity and operation at or before the cutoff, oldest first.
   */
  override suspend fun selectByEntityAndOperationBefore(
    entity: String,
    operation: String,
    createdAt: Long,
  ): List<PendingChangeDataModel> {
    // trimMargin strips everything up to each leading bar, leaving a statement that starts and
    // ends with blank lines, which SQLite ignores.
    val _sql: String = """
        |
        |    SELECT * FROM pending_change
        |    WHERE entity = ? AND operation = ? AND created_at <= ?
        |    ORDER BY created_at ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entity)
        _argIndex = 2
        _stmt.bindText(_argIndex, operation)
        _argIndex = 3
        _stmt.bindLong(_argIndex, createdAt)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the changes tied to a specific record, meaning rows whose entity_id is set; the
   * order is unspecified.
   */
  override suspend fun selectWithEntityId(): List<PendingChangeDataModel> {
    val _sql: String = "SELECT * FROM pending_change WHERE entity_id IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _result: MutableList<PendingChangeDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingChangeDataModel
          _item = PendingChangeDataModel(
            id = _stmt.getUuidColumn(_columnIndexOfId),
            entity = _stmt.getText(_columnIndexOfEntity),
            operation = _stmt.getText(_columnIndexOfOperation),
            entityId = if (_stmt.isNull(_columnIndexOfEntityId)) null else
                _stmt.getUuidColumn(_columnIndexOfEntityId),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row in the queue.
   */
  override suspend fun countAll(): Long {
    val _sql: String = "SELECT COUNT(*) FROM pending_change"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        // COUNT(*) always yields exactly one row, so the 0L branch only guards against a step that
        // returns no row.
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts a change or, when a row with the same id already exists, overwrites all of its other
   * columns with the given values.
   */
  override suspend fun upsert(
    id: Uuid,
    entity: String,
    operation: String,
    entityId: Uuid?,
    createdAt: Long,
    retryCount: Long,
  ) {
    // ON CONFLICT(id) requires id to carry a primary key or unique index. excluded refers to the
    // row that failed to insert, so calling upsert twice with one id, first with retry_count 0 and
    // then 3, leaves a single row holding 3.
    val _sql: String = """
        |
        |    INSERT INTO pending_change(id, entity, operation, entity_id, created_at, retry_count)
        |    VALUES (?, ?, ?, ?, ?, ?)
        |    ON CONFLICT(id) DO UPDATE SET
        |      entity = excluded.entity,
        |      operation = excluded.operation,
        |      entity_id = excluded.entity_id,
        |      created_at = excluded.created_at,
        |      retry_count = excluded.retry_count
        |    
        """.trimMargin()
    // Write flags: not read-only (false) and run inside a transaction (true), so the statement
    // commits or rolls back as one unit; every write below uses the same pair.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The UUID is stored as text, so id and entity_id comparisons elsewhere in this class are
        // text comparisons.
        val _tmp: String = RoomPersistenceConverters.uuidToText(id)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindText(_argIndex, entity)
        _argIndex = 3
        _stmt.bindText(_argIndex, operation)
        _argIndex = 4
        // A null entityId must be bound with bindNull so the column holds SQL NULL, which is what
        // selectWithEntityId filters on.
        if (entityId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          val _tmp_1: String = RoomPersistenceConverters.uuidToText(entityId)
          _stmt.bindText(_argIndex, _tmp_1)
        }
        _argIndex = 5
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 6
        _stmt.bindLong(_argIndex, retryCount)
        // A single step runs the whole INSERT or UPDATE; the write statements here read no result
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets retry_count on the row with this id and leaves its other columns as they are; an unknown
   * id changes no row and raises no error.
   */
  override suspend fun updateRetryCount(id: Uuid, retryCount: Long) {
    val _sql: String = "UPDATE pending_change SET retry_count = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, retryCount)
        _argIndex = 2
        val _tmp: String = RoomPersistenceConverters.uuidToText(id)
        // The id goes to placeholder 2 because it appears after the SET value in the SQL.
        _stmt.bindText(_argIndex, _tmp)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every queued change for the entity, whatever its operation or creation time.
   */
  override suspend fun deleteByEntity(entity: String) {
    val _sql: String = "DELETE FROM pending_change WHERE entity = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entity)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the entity's changes created at or before the cutoff, inclusive, so rows added after
   * that time stay queued.
   */
  override suspend fun deleteByEntityBefore(entity: String, createdAt: Long) {
    val _sql: String = "DELETE FROM pending_change WHERE entity = ? AND created_at <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entity)
        _argIndex = 2
        _stmt.bindLong(_argIndex, createdAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only rows matching entity and operation at or before the cutoff; other operations on
   * the same entity are kept.
   */
  override suspend fun deleteByEntityAndOperationBefore(
    entity: String,
    operation: String,
    createdAt: Long,
  ) {
    val _sql: String = """
        |
        |    DELETE FROM pending_change
        |    WHERE entity = ? AND operation = ? AND created_at <= ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entity)
        _argIndex = 2
        _stmt.bindText(_argIndex, operation)
        _argIndex = 3
        _stmt.bindLong(_argIndex, createdAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every change created at or before the cutoff, across all entities.
   */
  override suspend fun deleteBefore(createdAt: Long) {
    val _sql: String = "DELETE FROM pending_change WHERE created_at <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, createdAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes rows at or before the cutoff except those whose id is in excludedIds. The SQL text is
   * built at call time because the number of placeholders depends on the size of the set.
   */
  override suspend fun deleteBeforeExcludingIdsInternal(createdAt: Long, excludedIds: Set<Uuid>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pending_change WHERE created_at <= ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND id NOT IN (")
    val _inputSize: Int = excludedIds.size
    // appendPlaceholders writes one comma-separated question mark per id, so three ids give "NOT
    // IN (?,?,?)". With an empty set the list is empty, SQLite treats NOT IN () as true, and every
    // row at or before the cutoff is deleted.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, createdAt)
        // The cutoff occupies index 1, so the ids are bound from index 2 onward in the set's
        // iteration order, with one index for each placeholder that appendPlaceholders wrote.
        _argIndex = 2
        for (_item: Uuid in excludedIds) {
          val _tmp: String = RoomPersistenceConverters.uuidToText(_item)
          _stmt.bindText(_argIndex, _tmp)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the whole queue in one statement inside a write transaction.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM pending_change"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so Room needs no converter instances for this DAO; the UUID
     * conversion here is called directly on RoomPersistenceConverters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
