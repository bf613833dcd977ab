/*
 * Prepares the caller's SQL, executes it with a single step and no bound parameters, and closes
 * the statement afterwards.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection

@SuppressLint("RestrictedApi")
@Suppress("DEPRECATION", "REDUNDANT_PROJECTION", "SpreadOperator", "UNCHECKED_CAST")
internal suspend fun deleteAllAppsStatement(
  connection: SQLiteConnection,
  sql: String,
) {
  val stmt = connection.prepare(sql)
  try {
    stmt.step()
  } finally {
    stmt.close()
  }
}
