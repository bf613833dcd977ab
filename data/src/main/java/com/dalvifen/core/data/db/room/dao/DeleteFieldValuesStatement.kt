/*
 * Runs the given SQL once after binding profileId at position 1 and appId at position 2;
 * placeholders in the SQL that expect the reverse order would receive the wrong values.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection

@SuppressLint("RestrictedApi")
@Suppress("DEPRECATION", "REDUNDANT_PROJECTION", "SpreadOperator", "UNCHECKED_CAST")
internal suspend fun deleteFieldValuesStatement(
  connection: SQLiteConnection,
  sql: String,
  profileId: String,
  appId: String,
) {
  val stmt = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    stmt.bindText(_argIndex, profileId)
    _argIndex = 2
    stmt.bindText(_argIndex, appId)
    stmt.step()
  } finally {
    stmt.close()
  }
}
