/*
 * Creates per-account Room builders whose files live under .dalvifen in the user's home. Before
 * each build it first deletes files with the legacy names.
 */
package com.dalvifen.core.data.db.room

import androidx.room3.Room
import androidx.room3.RoomDatabase
import java.io.File

class PlatformRoomDatabaseBuilderFactory {
    fun createAccountDatabaseBuilder(accountId: String): RoomDatabase.Builder<DalviFenRoomDatabase> {
        // This runs on every call. File.delete returns false for absent files, and that result is
        // ignored.
        cleanupLegacyDatabaseFiles(accountId)
        return Room.databaseBuilder<DalviFenRoomDatabase>(
            name = getDatabasePath(accountRoomDatabaseName(accountId)),
            factory = DalviFenRoomDatabaseConstructor::initialize,
        )
    }

    private fun getDatabasePath(databaseName: String): String {
        // With no user.home the path falls back to a relative .dalvifen directory under the
        // working directory.
        val home = System.getProperty("user.home") ?: ""
        val dir = File(home, ".dalvifen")
        dir.mkdirs()
        return File(dir, databaseName).absolutePath
    }

    private fun cleanupLegacyDatabaseFiles(accountId: String) {
        legacyAccountDatabaseFileNames(accountId).forEach { databaseFileName ->
            File(getDatabasePath(databaseFileName)).delete()
        }
    }
}
