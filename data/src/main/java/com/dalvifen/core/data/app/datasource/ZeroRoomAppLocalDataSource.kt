/*
 * Stores and observes an app, its per-app user data and its field values in the Room account
 * database, converting between data models and Room rows at each boundary. Suspending reads and
 * writes switch to the IO dispatcher, while observe methods return DAO flows mapped row by row.
 * Writes go through private AppRoomDao extensions that spread a row model into the DAO's
 * positional parameters. Multi-row writes share one write transaction, so they commit together or
 * not at all.
 */
package com.dalvifen.core.data.app.datasource

import androidx.room3.withWriteTransaction
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.data.app.model.AppDataModel
import com.dalvifen.core.data.app.model.AppFieldValueModel
import com.dalvifen.core.data.app.model.AppUserDataModel
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.dao.AccountUserRoomDao
import com.dalvifen.core.data.db.room.dao.AppRoomDao
import com.dalvifen.core.data.db.room.datamodel.AppFieldValueRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel
import com.dalvifen.core.data.db.room.mapper.toDataModel
import com.dalvifen.core.data.db.room.mapper.toDataModelPair
import com.dalvifen.core.data.db.room.mapper.toRoomDataModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * [AppLocalDataSource] over the account database's App, AppUserData and AppFieldValue tables;
 * writes run on the IO dispatcher. User data also writes the `user` row its userId points at.
 */
class ZeroRoomAppLocalDataSource(
    private val database: DalviFenRoomDatabase,
    private val appDao: AppRoomDao,
    private val accountUserDao: AccountUserRoomDao,
    private val dispatcherProvider: DispatcherProvider,
) : AppLocalDataSource {
    /**
     * Insert and upsert both convert to a Room row first; they differ only in the DAO statement
     * they reach.
     */
    override suspend fun insertApp(app: AppDataModel) = withContext(dispatcherProvider.io) {
        appDao.insertApp(app.toRoomDataModel())
    }

    override suspend fun upsertApp(app: AppDataModel) = withContext(dispatcherProvider.io) {
        appDao.upsertApp(app.toRoomDataModel())
    }

    /**
     * Returns null when the DAO finds no row for this profile and app pair; a found row is mapped
     * back to the data model.
     */
    override suspend fun getAppById(profileId: String, appId: String): AppDataModel? =
        withContext(dispatcherProvider.io) { appDao.getAppById(profileId, appId)?.toDataModel() }

    /**
     * The single timestamp is passed for both of the DAO's matching arguments.
     */
    override suspend fun updateLastAccessed(profileId: String, appId: String, timestamp: Long) =
        withContext(dispatcherProvider.io) { appDao.updateLastAccessed(profileId, appId, timestamp, timestamp) }

    override suspend fun deleteApp(profileId: String, appId: String) =
        withContext(dispatcherProvider.io) { appDao.deleteApp(profileId, appId) }

    override fun observeAppsByProfile(profileId: String): Flow<List<AppDataModel>> =
        appDao.observeAppsByProfile(profileId).map { rows -> rows.map { it.toDataModel() } }

    /**
     * A null emission, meaning no matching row, becomes a pair of nulls, so collectors always
     * receive a Pair and check each side.
     */
    override fun observeAppWithUserData(profileId: String, appId: String): Flow<Pair<AppDataModel?, AppUserDataModel?>> =
        appDao.observeAppWithUserData(profileId, appId).map { it?.toDataModelPair() ?: (null to null) }

    override suspend fun insertAppUserData(appUserData: AppUserDataModel) = withContext(dispatcherProvider.io) {
        // The user row and the app user data are written in one transaction, so a failure in
        // either leaves neither changed.
        database.withWriteTransaction {
            accountUserDao.upsertUser(appUserData.toUserRoomDataModel())
            appDao.upsertAppUserData(appUserData.toRoomDataModel())
        }
    }

    override suspend fun upsertFieldValues(fields: List<AppFieldValueModel>) = withContext(dispatcherProvider.io) {
        // An empty list opens the transaction but writes nothing; a failure partway rolls back the
        // fields already written.
        database.withWriteTransaction { fields.forEach { appDao.upsertFieldValue(it.toRoomDataModel()) } }
    }

    override fun observeFieldValues(profileId: String, appId: String): Flow<List<AppFieldValueModel>> =
        appDao.observeFieldValues(profileId, appId).map { rows -> rows.map { it.toDataModel() } }
}

// region fun
// The DAO queries take the model's columns as separate parameters.
private suspend fun AppRoomDao.insertApp(app: AppRoomDataModel) {
    // Arguments are positional, so this order must match the DAO query's parameter order;
    // reordering can store values in the wrong columns.
    insertApp(
        app.id,
        app.name,
        app.iconUrl,
        app.websiteUrl,
        app.profileId,
        app.lastAccessed,
        app.createdAt,
        app.updatedAt,
    )
}

private suspend fun AppRoomDao.upsertApp(app: AppRoomDataModel) {
    upsertApp(
        app.id,
        app.name,
        app.iconUrl,
        app.websiteUrl,
        app.profileId,
        app.lastAccessed,
        app.createdAt,
        app.updatedAt,
    )
}

private suspend fun AppRoomDao.upsertAppUserData(appUserData: AppUserDataRoomDataModel) {
    upsertAppUserData(
        appUserData.id,
        appUserData.profileId,
        appUserData.appId,
        appUserData.userId,
        appUserData.firstName,
        appUserData.lastName,
        appUserData.emailAddress,
        appUserData.phoneNumber,
        appUserData.gender,
        appUserData.createdAt,
        appUserData.updatedAt,
    )
}

private suspend fun AppRoomDao.upsertFieldValue(fieldValue: AppFieldValueRoomDataModel) {
    upsertFieldValue(
        fieldValue.profileId,
        fieldValue.appId,
        fieldValue.name,
        fieldValue.title,
        fieldValue.type,
        fieldValue.fieldValue,
        fieldValue.isCustom,
    )
}

/**
 * userId is unwrapped to its raw value and emailAddress is not carried over; the two nulls fill
 * constructor positions this model has no value for, and argument order must match
 * UserRoomDataModel's constructor.
 */
private fun AppUserDataModel.toUserRoomDataModel() = UserRoomDataModel(
    userId.value,
    firstName,
    lastName,
    gender,
    phoneNumber,
    null,
    null,
    createdAt,
    updatedAt,
)
// endregion
