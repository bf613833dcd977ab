package com.dalvifen.core.data.db

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import kotlinx.coroutines.withContext

/**
 * Clears the account's database. Account and profile rows take their dependent rows with them
 * through the schema's ON DELETE CASCADE references.
 */
class ZeroRoomDatabaseCleanerLocalSource(
    private val database: DalviFenRoomDatabase,
    private val dispatcherProvider: DispatcherProvider,
) : DatabaseCleanerLocalSource {
    /**
     * Empties every table of this database file, not only the rows of one account.
     */
    override suspend fun clearAllData() = withContext(dispatcherProvider.io) {
        database.clearAllTables()
    }

    /**
     * Removes the account row. Its profiles, selections and their children go by cascade only
     * while foreign keys are on for the connection.
     */
    override suspend fun clearAccountData(accountId: String) = withContext(dispatcherProvider.io) {
        database.accountUserDao().deleteAccountById(accountId)
    }

    override suspend fun clearProfileData(profileId: String) = withContext(dispatcherProvider.io) {
        database.profileDao().deleteProfileById(profileId)
    }
}
