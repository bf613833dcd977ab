/*
 * Binds retryCount to placeholder 1 and the id, converted to text, to placeholder 2, then steps
 * once. The caller's sql must order its placeholders the same way.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters

@SuppressLint("RestrictedApi")
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
internal suspend  fun updateRetryCount(
  connection: SQLiteConnection,
  sql: String,
  retryCount: Long,
  id: Uuid,
) {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, retryCount)
    _argIndex = 2
    _stmt.bindText(_argIndex, RoomPersistenceConverters.uuidToText(id))
    // Nothing is read back, so an id that matches no row passes without error.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
