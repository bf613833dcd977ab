/*
 * Executes caller-supplied SQL once with two text parameters, profileId then id, so the SQL's
 * placeholders must expect that order.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection

@SuppressLint("RestrictedApi")
@Suppress("DEPRECATION", "REDUNDANT_PROJECTION", "SpreadOperator", "UNCHECKED_CAST")
internal suspend fun deleteAppStatement(
  connection: SQLiteConnection,
  sql: String,
  profileId: String,
  id: String,
) {
  val stmt = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    stmt.bindText(_argIndex, profileId)
    _argIndex = 2
    // Index 2 is the second placeholder, since androidx.sqlite parameter indices start at 1.
    stmt.bindText(_argIndex, id)
    stmt.step()
  } finally {
    stmt.close()
  }
}
