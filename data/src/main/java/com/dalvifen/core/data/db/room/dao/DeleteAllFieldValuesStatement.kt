/*
 * Executes a parameterless SQL statement once on the given connection; the finally block closes
 * the prepared statement whether or not step throws.
 */
package com.dalvifen.core.data.db.room.dao

import android.annotation.SuppressLint
import androidx.sqlite.SQLiteConnection

@SuppressLint("RestrictedApi")
@Suppress("DEPRECATION", "REDUNDANT_PROJECTION", "SpreadOperator", "UNCHECKED_CAST")
internal suspend fun deleteAllFieldValuesStatement(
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
