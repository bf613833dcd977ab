/*
 * Reads and writes rows of the known_device table through a Room database, turning each result row
 * into a KnownDeviceRoomDataModel and each write into a bound SQL statement. One-shot reads run on
 * read-only connections without a transaction. The observed list is a Flow that runs its query
 * again whenever known_device changes. Writes run inside a transaction. The three public upsert
 * and replace methods run the base class bodies inside one transaction, while the protected
 * column-level upsert holds the merge rules that decide which values survive when a device id
 * already exists.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.data.db.KnownDeviceWriteModel
import com.dalvifen.core.data.db.room.datamodel.KnownDeviceRoomDataModel
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds only the database handle; every query prepares its own statement and closes it in a
 * finally block, so no statement outlives a single call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class KnownDeviceRoomDao_Impl(
  private val __db: RoomDatabase,
) : KnownDeviceRoomDao() {
  /**
   * Runs the base class body in one transaction, so a failure partway rolls back anything it
   * already wrote and observers of known_device see a single change.
   */
  override public suspend fun upsertKnownDevice(device: KnownDeviceWriteModel) {
    return performInTransactionSuspending(__db) {
      super@KnownDeviceRoomDao_Impl.upsertKnownDevice(device)
    }
  }

  /**
   * Same transactional wrapping as the single upsert, so a batch is written entirely or not at
   * all.
   */
  override public suspend fun upsertKnownDevices(devices: List<KnownDeviceWriteModel>) {
    return performInTransactionSuspending(__db) {
      super@KnownDeviceRoomDao_Impl.upsertKnownDevices(devices)
    }
  }

  /**
   * Runs the base class body in one transaction, so other connections never see the table partway
   * through its steps and a failure leaves the previous rows in place.
   */
  override public suspend fun replaceKnownDevices(devices: List<KnownDeviceWriteModel>) {
    return performInTransactionSuspending(__db) {
      super@KnownDeviceRoomDao_Impl.replaceKnownDevices(devices)
    }
  }

  override suspend fun selectKnownDeviceById(deviceId: String): KnownDeviceRoomDataModel? {
    val _sql: String = "SELECT * FROM known_device WHERE device_id = ?"
    // The flags ask for a read-only connection with no transaction. The result is null when no row
    // matches, and only the first stepped row is read.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, deviceId)
        // Looking up indexes by name keeps the mapping independent of the column order that SELECT
        // * yields; a missing column throws instead of reading the wrong field.
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfManufacturer: Int = getColumnIndexOrThrow(_stmt, "manufacturer")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastActiveAt: Int = getColumnIndexOrThrow(_stmt, "last_active_at")
        val _result: KnownDeviceRoomDataModel?
        if (_stmt.step()) {
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          // Platform, model and manufacturer are nullable and are checked with isNull before
          // reading; device id, display name and both timestamps are read directly as non-null
          // values.
          val _tmpPlatform: String?
          if (_stmt.isNull(_columnIndexOfPlatform)) {
            _tmpPlatform = null
          } else {
            _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          }
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          val _tmpManufacturer: String?
          if (_stmt.isNull(_columnIndexOfManufacturer)) {
            _tmpManufacturer = null
          } else {
            _tmpManufacturer = _stmt.getText(_columnIndexOfManufacturer)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastActiveAt: Long
          _tmpLastActiveAt = _stmt.getLong(_columnIndexOfLastActiveAt)
          _result = KnownDeviceRoomDataModel(_tmpDeviceId,_tmpDisplayName,_tmpPlatform,_tmpModel,_tmpManufacturer,_tmpCreatedAt,_tmpLastActiveAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun selectAllKnownDevices(): List<KnownDeviceRoomDataModel> {
    // Rows come back with the most recently active device first; an empty table gives an empty
    // list, never null.
    val _sql: String = "SELECT * FROM known_device ORDER BY last_active_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfManufacturer: Int = getColumnIndexOrThrow(_stmt, "manufacturer")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastActiveAt: Int = getColumnIndexOrThrow(_stmt, "last_active_at")
        val _result: MutableList<KnownDeviceRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: KnownDeviceRoomDataModel
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpPlatform: String?
          if (_stmt.isNull(_columnIndexOfPlatform)) {
            _tmpPlatform = null
          } else {
            _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          }
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          val _tmpManufacturer: String?
          if (_stmt.isNull(_columnIndexOfManufacturer)) {
            _tmpManufacturer = null
          } else {
            _tmpManufacturer = _stmt.getText(_columnIndexOfManufacturer)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastActiveAt: Long
          _tmpLastActiveAt = _stmt.getLong(_columnIndexOfLastActiveAt)
          _item = KnownDeviceRoomDataModel(_tmpDeviceId,_tmpDisplayName,_tmpPlatform,_tmpModel,_tmpManufacturer,_tmpCreatedAt,_tmpLastActiveAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun observeKnownDevices(): Flow<List<KnownDeviceRoomDataModel>> {
    val _sql: String = "SELECT * FROM known_device ORDER BY last_active_at DESC"
    // createFlow watches the known_device table, so each committed write to it makes this query
    // run again and emit a fresh list, ordered the same way as selectAllKnownDevices.
    return createFlow(__db, false, arrayOf("known_device")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfManufacturer: Int = getColumnIndexOrThrow(_stmt, "manufacturer")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfLastActiveAt: Int = getColumnIndexOrThrow(_stmt, "last_active_at")
        val _result: MutableList<KnownDeviceRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: KnownDeviceRoomDataModel
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpPlatform: String?
          if (_stmt.isNull(_columnIndexOfPlatform)) {
            _tmpPlatform = null
          } else {
            _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          }
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          val _tmpManufacturer: String?
          if (_stmt.isNull(_columnIndexOfManufacturer)) {
            _tmpManufacturer = null
          } else {
            _tmpManufacturer = _stmt.getText(_columnIndexOfManufacturer)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastActiveAt: Long
          _tmpLastActiveAt = _stmt.getLong(_columnIndexOfLastActiveAt)
          _item = KnownDeviceRoomDataModel(_tmpDeviceId,_tmpDisplayName,_tmpPlatform,_tmpModel,_tmpManufacturer,_tmpCreatedAt,_tmpLastActiveAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Example of the merge: a stored row with created_at 50, last_active_at 100 and platform "A"
   * meets an insert with created_at 80, last_active_at 200 and a null platform. The result keeps
   * "A" through COALESCE, created_at becomes 50 and last_active_at becomes 200. If the insert
   * instead had last_active_at 90 and platform "B", the stored "A" stays, unless the stored
   * platform was null, in which case "B" fills it regardless of age. An empty incoming display
   * name never replaces a stored one, and equal timestamps favour the incoming values.
   */
  protected override suspend fun upsertKnownDevice(
    deviceId: String,
    displayName: String,
    platform: String?,
    model: String?,
    manufacturer: String?,
    createdAt: Long,
    lastActiveAt: Long,
  ) {
    // On conflict, merges with the existing row, preferring values from the more recently active record.
    val _sql: String = """
    |
    |    INSERT INTO known_device(
    |      device_id,
    |      display_name,
    |      platform,
    |      model,
    |      manufacturer,
    |      created_at,
    |      last_active_at
    |    )
    |    VALUES (
    |      ?,
    |      ?,
    |      ?,
    |      ?,
    |      ?,
    |      ?,
    |      ?
    |    )
    |    ON CONFLICT(device_id) DO UPDATE SET
    |      display_name = CASE
    |        WHEN excluded.display_name = '' THEN known_device.display_name
    |        WHEN known_device.display_name = '' THEN excluded.display_name
    |        WHEN excluded.last_active_at >= known_device.last_active_at THEN excluded.display_name
    |        ELSE known_device.display_name
    |      END,
    |      platform = CASE
    |        WHEN known_device.platform IS NULL THEN excluded.platform
    |        WHEN excluded.last_active_at >= known_device.last_active_at THEN COALESCE(excluded.platform, known_device.platform)
    |        ELSE known_device.platform
    |      END,
    |      model = CASE
    |        WHEN known_device.model IS NULL THEN excluded.model
    |        WHEN excluded.last_active_at >= known_device.last_active_at THEN COALESCE(excluded.model, known_device.model)
    |        ELSE known_device.model
    |      END,
    |      manufacturer = CASE
    |        WHEN known_device.manufacturer IS NULL THEN excluded.manufacturer
    |        WHEN excluded.last_active_at >= known_device.last_active_at THEN COALESCE(excluded.manufacturer, known_device.manufacturer)
    |        ELSE known_device.manufacturer
    |      END,
    |      created_at = min(known_device.created_at, excluded.created_at),
    |      last_active_at = max(known_device.last_active_at, excluded.last_active_at)
    |    
    """.trimMargin()
    // The flags request a writable connection inside a transaction. Nullable strings are bound
    // with bindNull when absent, so the merge's IS NULL and COALESCE branches see a real SQL NULL.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, deviceId)
        _argIndex = 2
        _stmt.bindText(_argIndex, displayName)
        _argIndex = 3
        if (platform == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, platform)
        }
        _argIndex = 4
        if (model == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, model)
        }
        _argIndex = 5
        if (manufacturer == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, manufacturer)
        }
        _argIndex = 6
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 7
        _stmt.bindLong(_argIndex, lastActiveAt)
        // A single step executes the insert-or-update; the statement returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that has no row changes nothing and raises no error.
   */
  override suspend fun deleteKnownDeviceById(deviceId: String) {
    val _sql: String = "DELETE FROM known_device WHERE device_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, deviceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row, after which observers of observeKnownDevices receive an empty list.
   */
  override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM known_device"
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
     * Returns an empty list because every column maps directly to String or Long, so no type
     * converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
