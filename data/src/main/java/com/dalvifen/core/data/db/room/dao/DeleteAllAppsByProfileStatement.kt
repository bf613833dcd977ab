/*
 * Executes caller-supplied SQL once on the connection with profileId bound to the first parameter;
 * the step result is discarded.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection

@SuppressLint("RestrictedApi")
@Suppress("DEPRECATION", "REDUNDANT_PROJECTION", "SpreadOperator", "UNCHECKED_CAST")
internal suspend fun deleteAllAppsByProfileStatement(
  connection: SQLiteConnection,
  sql: String,
  profileId: String,
) {
  val stmt = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    stmt.bindText(_argIndex, profileId)
    stmt.step()
  } finally {
    // Runs even when bind or step throws.
    stmt.close()
  }
}
