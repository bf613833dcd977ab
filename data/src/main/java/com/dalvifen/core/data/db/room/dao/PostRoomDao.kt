package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Insert
import androidx.room3.OnConflictStrategy
import androidx.room3.Query
import com.dalvifen.core.data.db.room.datamodel.PostRoomDataModel

/**
 * The posts table is read and rewritten whole by backup and restore.
 */
@Dao
abstract class PostRoomDao {
    @Query("SELECT * FROM posts")
    abstract suspend fun selectAllPosts(): List<PostRoomDataModel>

    /**
     * On a conflicting row, REPLACE removes the old row and inserts the new one, so a restore
     * overwrites existing posts instead of aborting the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertPosts(posts: List<PostRoomDataModel>)

    @Query("DELETE FROM posts")
    abstract suspend fun deleteAllPosts()
}
