/*
 * Finishes an account builder with the bundled SQLite driver, all migrations and one pooled
 * connection.
 */
package com.dalvifen.core.data.db.room

import androidx.room3.RoomDatabase
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import kotlinx.coroutines.Dispatchers

/**
 * The single connection serializes reads and writes.
 */
fun buildDalviFenRoomDatabase(builder: RoomDatabase.Builder<DalviFenRoomDatabase>): DalviFenRoomDatabase =
    builder.setDriver(BundledSQLiteDriver())
        .addMigrations(*dalviFenRoomMigrations.toTypedArray())
        .setQueryCoroutineContext(Dispatchers.Default)
        .setSingleConnectionPool()
        .build()
