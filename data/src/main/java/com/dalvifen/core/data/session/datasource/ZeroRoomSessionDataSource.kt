/*
 * Maps session rows between Room and local models in both directions. Observed reads map each
 * emitted list. Suspend reads switch to the IO dispatcher. Every write except
 * terminateSessionAndGetOrphanedAppId goes through write, which turns any exception into a logged
 * false. Insert and replace run their steps inside one write transaction.
 */
package com.dalvifen.core.data.session.datasource

import androidx.room3.withWriteTransaction
import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.dao.SessionRoomDao
import com.dalvifen.core.data.db.room.datamodel.SessionRoomDataModel
import com.dalvifen.core.data.session.model.SessionLocalDataModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * [SessionDataSource] over the account database's Session table; work runs on the IO dispatcher.
 * A session row needs its App row (a foreign key), so writes cache the app of each active session
 * first. A write reports false when it fails.
 */
class ZeroRoomSessionDataSource(
    private val database: DalviFenRoomDatabase,
    private val sessionDao: SessionRoomDao,
    private val dispatcherProvider: DispatcherProvider,
) : SessionDataSource {
    /**
     * No flowOn is applied here, so each emitted list is mapped wherever the flow is collected.
     */
    override fun observeActiveSessions(profileId: String): Flow<List<SessionLocalDataModel>> =
        sessionDao.observeActiveSessions(profileId).map { rows -> rows.map { it.toLocalDataModel() } }

    override fun observeSessionsByApp(profileId: String, appId: String): Flow<List<SessionLocalDataModel>> =
        sessionDao.observeSessionsByApp(profileId, appId).map { rows -> rows.map { it.toLocalDataModel() } }

    override suspend fun getAllActiveSessions(profileId: String): List<SessionLocalDataModel> =
        withContext(dispatcherProvider.io) { sessionDao.getAllActiveSessions(profileId).map { it.toLocalDataModel() } }

    override suspend fun getSessionsByApp(profileId: String, appId: String): List<SessionLocalDataModel> =
        withContext(dispatcherProvider.io) { sessionDao.getSessionsByApp(profileId, appId).map { it.toLocalDataModel() } }

    /**
     * Null when no row matches both the profile and the id.
     */
    override suspend fun getSessionById(profileId: String, id: String): SessionLocalDataModel? =
        withContext(dispatcherProvider.io) { sessionDao.getSessionById(profileId, id)?.toLocalDataModel() }

    override suspend fun insertSession(session: SessionLocalDataModel): Boolean = write {
        val row = session.toRoomDataModel()
        // Because caching and inserting share one transaction, a throwing insert also rolls back
        // the app row written for it, and write reports false.
        database.withWriteTransaction {
            // The profile comes from the row itself, since insertSession takes no separate profile
            // argument.
            database.cacheActiveSessionApps(row.profileId, listOf(row))
            sessionDao.insertSession(row)
        }
    }

    /**
     * One transaction: the sessions' apps are cached, the profile's other sessions go, and apps
     * left without an active session are removed.
     */
    override suspend fun replaceAllSessions(sessions: List<SessionLocalDataModel>, profileId: String): Boolean = write {
        val rows = sessions.map { it.toRoomDataModel() }
        // Order matters: apps are cached before inserts so the foreign keys resolve, and orphan
        // cleanup runs last so it sees the new sessions. For example, an empty list deletes all of
        // the profile's sessions, inserts nothing, and still returns true.
        database.withWriteTransaction {
            database.cacheActiveSessionApps(profileId, rows)
            sessionDao.deleteSessionsByProfile(profileId)
            rows.forEach { sessionDao.insertSession(it) }
            database.appDao().deleteOrphanedApps(profileId)
        }
    }

    /**
     * Reports true whenever the DAO call does not throw, even if no row matched, because write
     * discards the call's return value.
     */
    override suspend fun terminateSession(profileId: String, id: String): Boolean = write {
        sessionDao.terminateSession(profileId, id)
    }

    /**
     * Not routed through write, so exceptions reach the caller instead of becoming false; the
     * result is whatever the DAO returns.
     */
    override suspend fun terminateSessionAndGetOrphanedAppId(profileId: String, id: String): String? =
        withContext(dispatcherProvider.io) { sessionDao.terminateSessionAndGetOrphanedAppId(profileId, id) }

    override suspend fun deleteSession(profileId: String, id: String): Boolean = write {
        sessionDao.deleteSession(profileId, id)
    }

    /**
     * Runs the block on the IO dispatcher; true means only that no exception escaped it.
     */
    private suspend fun write(block: suspend () -> Unit): Boolean = withContext(dispatcherProvider.io) {
        try {
            block()
            true
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller is not logged and reported as a failed write.
            throw e
        } catch (e: Exception) {
            Logger.withTag(TAG).e(e) { "Session write failed: ${e.message}" }
            false
        }
    }

    private companion object {
        const val TAG = "ZeroRoomSessionDataSource"
    }
}

/**
 * Spreads a row into the DAO's named-parameter insert. A new session field must be added here and
 * in both mappers below.
 */
internal suspend fun SessionRoomDao.insertSession(session: SessionRoomDataModel) {
    insertSession(
        id = session.id,
        appId = session.appId,
        profileId = session.profileId,
        appName = session.appName,
        appDomainName = session.appDomainName,
        appProfileImage = session.appProfileImage,
        deviceId = session.deviceId,
        deviceName = session.deviceName,
        ipAddress = session.ipAddress,
        countryCode = session.countryCode,
        browser = session.browser,
        os = session.os,
        lastActive = session.lastActive,
        isActive = session.isActive,
    )
}

/**
 * Field-by-field copy; the models share the same fields, so nothing is converted or defaulted.
 */
internal fun SessionLocalDataModel.toRoomDataModel(): SessionRoomDataModel =
    SessionRoomDataModel(
        id = id,
        appId = appId,
        profileId = profileId,
        appName = appName,
        appDomainName = appDomainName,
        appProfileImage = appProfileImage,
        deviceId = deviceId,
        deviceName = deviceName,
        ipAddress = ipAddress,
        countryCode = countryCode,
        browser = browser,
        os = os,
        lastActive = lastActive,
        isActive = isActive,
    )

internal fun SessionRoomDataModel.toLocalDataModel(): SessionLocalDataModel =
    SessionLocalDataModel(
        id = id,
        appId = appId,
        profileId = profileId,
        appName = appName,
        appDomainName = appDomainName,
        appProfileImage = appProfileImage,
        deviceId = deviceId,
        deviceName = deviceName,
        ipAddress = ipAddress,
        countryCode = countryCode,
        browser = browser,
        os = os,
        lastActive = lastActive,
        isActive = isActive,
    )
