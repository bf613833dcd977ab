package com.dalvifen.core.data.app.datasource

import com.dalvifen.core.data.app.model.AppDataModel
import com.dalvifen.core.data.app.model.AppFieldValueModel
import com.dalvifen.core.data.app.model.AppUserDataModel
import kotlinx.coroutines.flow.Flow

/**
 * Local data source for app records.
 */
interface AppLocalDataSource {
    suspend fun insertApp(app: AppDataModel)

    suspend fun upsertApp(app: AppDataModel)

    /**
     * Returns null when no app matches both profileId and appId.
     */
    suspend fun getAppById(
        profileId: String,
        appId: String
    ): AppDataModel?

    suspend fun updateLastAccessed(
        profileId: String,
        appId: String,
        timestamp: Long
    )

    suspend fun deleteApp(profileId: String, appId: String)

    fun observeAppsByProfile(profileId: String): Flow<List<AppDataModel>>

    /**
     * Emits a pair, so the app and its user data arrive together in one value; either is null
     * when absent.
     */
    fun observeAppWithUserData(
        profileId: String,
        appId: String
    ): Flow<Pair<AppDataModel?, AppUserDataModel?>>

    suspend fun insertAppUserData(appUserData: AppUserDataModel)

    /**
     * Takes a list so that several field values can be written in one call.
     */
    suspend fun upsertFieldValues(fields: List<AppFieldValueModel>)

    fun observeFieldValues(
        profileId: String,
        appId: String
    ): Flow<List<AppFieldValueModel>>
}
