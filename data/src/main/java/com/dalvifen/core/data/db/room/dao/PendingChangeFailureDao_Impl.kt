/*
 * Keeps one failure record per pending change in the pending_change_failure table: its error type,
 * retry count and two timestamps. Each method prepares a single SQL statement, binds the Uuid as
 * text through RoomPersistenceConverters, steps it inside performSuspending and closes the
 * statement in a finally block, so it is released even when binding or reading throws. The methods
 * hand each other nothing, since all of them meet only through rows keyed by pending_change_id.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.`data`.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.`data`.db.room.datamodel.PendingChangeFailureDataModel
import com.dalvifen.core.common.Uuid
import kotlin.reflect.KClass

@Suppress(names = arrayOf("RedundantVisibilityModifier", "USELESS_CAST"))
public class PendingChangeFailureDao_Impl(
  __db: RoomDatabase,
) : PendingChangeFailureDao() {
  /**
   * Database every query runs against, through performSuspending.
   */
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  /**
   * Returns null when no row matches. If a row matches, its five columns are read into a
   * PendingChangeFailureDataModel, so a row with retry_count 3 yields a model whose retry count is
   * 3.
   */
  public override suspend fun selectByChangeId(pendingChangeId: Uuid):
      PendingChangeFailureDataModel? {
    val _sql: String = "SELECT * FROM pending_change_failure WHERE pending_change_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are compared as text, so this conversion must give the same form that upsert stored,
        // or nothing matches.
        val _tmp: String = RoomPersistenceConverters.uuidToText(pendingChangeId)
        _stmt.bindText(_argIndex, _tmp)
        // Columns are found by name, so the column order of SELECT * does not matter, and a
        // missing column throws instead of returning a wrong field.
        val _columnIndexOfPendingChangeId: Int = getColumnIndexOrThrow(_stmt, "pending_change_id")
        val _columnIndexOfErrorType: Int = getColumnIndexOrThrow(_stmt, "error_type")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "last_attempt_at")
        val _columnIndexOfFirstFailedAt: Int = getColumnIndexOrThrow(_stmt, "first_failed_at")
        val _result: PendingChangeFailureDataModel?
        if (_stmt.step()) {
          val _tmpPendingChangeId: Uuid
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPendingChangeId)
          _tmpPendingChangeId = RoomPersistenceConverters.textToUuid(_tmp_1)
          val _tmpErrorType: String
          _tmpErrorType = _stmt.getText(_columnIndexOfErrorType)
          val _tmpRetryCount: Long
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount)
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpFirstFailedAt: Long
          _tmpFirstFailedAt = _stmt.getLong(_columnIndexOfFirstFailedAt)
          _result =
              PendingChangeFailureDataModel(_tmpPendingChangeId, _tmpErrorType, _tmpRetryCount,
              _tmpLastAttemptAt, _tmpFirstFailedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads only the count, so the single result column is index 0.
   */
  public override suspend fun selectRetryCount(pendingChangeId: Uuid): Long? {
    val _sql: String = "SELECT retry_count FROM pending_change_failure WHERE pending_change_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = RoomPersistenceConverters.uuidToText(pendingChangeId)
        _stmt.bindText(_argIndex, _tmp)
        val _result: Long?
        if (_stmt.step()) {
          // A NULL column and a missing row both come back as null, so callers cannot tell these
          // two cases apart.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes a new row or overwrites every non-key column of the existing one, first_failed_at
   * included. To keep the first failure time, the caller must pass the stored value back: a row
   * first failed at 100 and upserted with 250 now reports 250.
   */
  public override suspend fun upsert(
    pendingChangeId: Uuid,
    errorType: String,
    retryCount: Long,
    lastAttemptAt: Long,
    firstFailedAt: Long,
  ): Unit {
    val _sql: String = """
        |
        |    INSERT INTO pending_change_failure(
        |      pending_change_id,
        |      error_type,
        |      retry_count,
        |      last_attempt_at,
        |      first_failed_at
        |    )
        |    VALUES (
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?
        |    )
        |    ON CONFLICT(pending_change_id) DO UPDATE SET
        |      error_type = excluded.error_type,
        |      retry_count = excluded.retry_count,
        |      last_attempt_at = excluded.last_attempt_at,
        |      first_failed_at = excluded.first_failed_at
        |    
        """.trimMargin()
    // The single step runs the insert or update, and no rows are read back.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = RoomPersistenceConverters.uuidToText(pendingChangeId)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindText(_argIndex, errorType)
        _argIndex = 3
        _stmt.bindLong(_argIndex, retryCount)
        _argIndex = 4
        _stmt.bindLong(_argIndex, lastAttemptAt)
        _argIndex = 5
        _stmt.bindLong(_argIndex, firstFailedAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only retry_count, leaving last_attempt_at as it was. If no row has this id, nothing is
   * updated and nothing is thrown.
   */
  public override suspend fun updateRetryCount(pendingChangeId: Uuid, retryCount: Long): Unit {
    val _sql: String =
        "UPDATE pending_change_failure SET retry_count = ? WHERE pending_change_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The count is bound first because its placeholder comes before the id placeholder in the
        // SQL.
        _stmt.bindLong(_argIndex, retryCount)
        _argIndex = 2
        val _tmp: String = RoomPersistenceConverters.uuidToText(pendingChangeId)
        _stmt.bindText(_argIndex, _tmp)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that has no row is a silent no-op.
   */
  public override suspend fun deleteByChangeId(pendingChangeId: Uuid): Unit {
    val _sql: String = "DELETE FROM pending_change_failure WHERE pending_change_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = RoomPersistenceConverters.uuidToText(pendingChangeId)
        _stmt.bindText(_argIndex, _tmp)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every failure record, with no condition.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM pending_change_failure"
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
     * The list is empty because the converters are called directly as a static object, so none has
     * to be supplied.
     */
    public fun getRequiredConverters(): List<KClass<out Any>> = emptyList()
  }
}
