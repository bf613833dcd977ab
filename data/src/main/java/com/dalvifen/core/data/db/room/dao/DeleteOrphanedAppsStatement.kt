/*
 * Executes the supplied SQL a single time with profileId as its sole bound text argument, then
 * releases the statement in the finally block.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection

@SuppressLint("RestrictedApi")
@Suppress("DEPRECATION", "REDUNDANT_PROJECTION", "SpreadOperator", "UNCHECKED_CAST")
internal suspend fun deleteOrphanedAppsStatement(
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
    stmt.close()
  }
}
