/*
 * Reads and writes a single sync-metadata row, always the one with id 1, through Room. Each method
 * prepares its SQL on a connection from performSuspending and closes the statement in a finally
 * block, even if stepping throws. The two selects run read-only, and the upsert runs as a write
 * inside a transaction.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.SyncMetadataDataModel

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class SyncMetadataDao_Impl(
  __db: RoomDatabase,
) : SyncMetadataDao() {
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  /**
   * Returns the whole row with id 1, or null when no such row exists. Columns are looked up by
   * name, so a schema missing either column throws rather than reading the wrong index.
   */
  public override suspend fun selectSyncMetadata(): SyncMetadataDataModel? {
    val _sql: String = "SELECT * FROM sync_metadata WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfStorageKey: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLastSyncTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "last_sync_timestamp")
        val _result: SyncMetadataDataModel?
        if (_stmt.step()) {
          val _tmpStorageKey: Long
          _tmpStorageKey = _stmt.getLong(_columnIndexOfStorageKey)
          val _tmpLastSyncTimestamp: Long
          _tmpLastSyncTimestamp = _stmt.getLong(_columnIndexOfLastSyncTimestamp)
          _result = SyncMetadataDataModel(_tmpStorageKey,_tmpLastSyncTimestamp)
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
   * Inserts row 1 on the first call; after that the conflict on id rewrites only
   * last_sync_timestamp. For example, calls with 500 and then 900 leave one row, (1, 900).
   */
  public override suspend fun upsertLastSyncTimestamp(timestamp: Long) {
    val _sql: String = """
        |
        |    INSERT INTO sync_metadata(id, last_sync_timestamp)
        |    VALUES (1, ?)
        |    ON CONFLICT(id) DO UPDATE SET
        |      last_sync_timestamp = excluded.last_sync_timestamp
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads column 0 by position. It returns null both when row 1 is missing and when its timestamp
   * is SQL NULL, so callers cannot tell the two cases apart.
   */
  protected override suspend fun selectLastSyncTimestampOrNull(): Long? {
    val _sql: String = "SELECT last_sync_timestamp FROM sync_metadata WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
