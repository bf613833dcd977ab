/*
 * Implements the account database lifecycle by passing close straight to the wrapped Room
 * database.
 */
package com.dalvifen.core.data.db

import com.dalvifen.core.data.db.room.DalviFenRoomDatabase

class RoomAccountDatabaseLifecycle(
    private val database: DalviFenRoomDatabase,
) : AccountDatabaseLifecycle {
    override fun close() = database.close()
}
