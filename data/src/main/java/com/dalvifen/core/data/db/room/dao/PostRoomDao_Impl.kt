/*
 * Implements PostRoomDao over a RoomDatabase. Inserts go through one prepared insert adapter that
 * binds id, title and body in column order. The select and the delete prepare their SQL on a
 * connection handed over by performSuspending. The select runs read-only; the insert and the
 * delete run as writes in a transaction.
 */
package com.dalvifen.core.`data`.db.room.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.`data`.db.room.datamodel.PostRoomDataModel
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PostRoomDao_Impl(
  private val __db: RoomDatabase,
) : PostRoomDao() {
  private val __insertAdapterOfPostRoomDataModel: EntityInsertAdapter<PostRoomDataModel> =
      object : EntityInsertAdapter<PostRoomDataModel>() {
    // INSERT OR REPLACE: a post whose id already exists replaces that row.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `posts` (`id`,`title`,`body`) VALUES (?,?,?)"

    // Placeholders 1 to 3 follow the column list in createQuery; all three are bound as text.
    protected override fun bind(statement: SQLiteStatement, entity: PostRoomDataModel) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.body)
    }
  }

  /**
   * The whole list is written on one connection in one transaction, so an exception leaves none of
   * it written.
   */
  override suspend fun upsertPosts(posts: List<PostRoomDataModel>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPostRoomDataModel.insert(_connection, posts)
  }

  override suspend fun selectAllPosts(): List<PostRoomDataModel> {
    val _sql: String = "SELECT * FROM posts"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so their order in the table does not matter; a missing
        // column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _result: MutableList<PostRoomDataModel> = mutableListOf()
        // Each step() advances one row, so an empty table returns an empty list.
        while (_stmt.step()) {
          _result.add(PostRoomDataModel(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle), _stmt.getText(_columnIndexOfBody)))
        }
        _result
      } finally {
        // Closed in finally so the statement is released even when mapping a row throws.
        _stmt.close()
      }
    }
  }

  override suspend fun deleteAllPosts() {
    val _sql: String = "DELETE FROM posts"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step executes the DELETE, which has no result rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
