package com.dalvifen.core.data.db.room

import androidx.room3.RoomDatabaseConstructor

/**
 * Builds the database without reflection; Room.databaseBuilder calls [initialize].
 */
object DalviFenRoomDatabaseConstructor : RoomDatabaseConstructor<DalviFenRoomDatabase> {
    override fun initialize(): DalviFenRoomDatabase = DalviFenRoomDatabase_Impl()
}
