/*
 * Finds the logged-in account's id in the user state, lists that account's profile ids from the
 * local profile table, and then handles each profile in turn. For each one it fetches the sessions
 * from the remote source, maps them to local rows and passes them to a session data source that
 * replaces the profile's stored sessions. The result is true only when every profile was both
 * fetched and stored. An account with no profiles gives an empty list, so all() returns true.
 */
package com.dalvifen.core.data.backup.sync.worker

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.session.datasource.SessionRemoteDataSource
import com.dalvifen.core.data.session.datasource.ZeroRoomSessionDataSource
import com.dalvifen.core.data.session.mapper.toLocalDataModel
import com.dalvifen.core.domain.user.state.LoginState
import com.dalvifen.core.domain.user.state.UserStateMonitor
import kotlinx.coroutines.withContext

/**
 * [SessionsReadWorker] over the account database, for every profile of the account the user
 * state names; each profile's sessions are stored as a session refresh stores them.
 */
class ZeroRoomSessionsReadWorker(
    private val userStateMonitor: UserStateMonitor,
    private val sessionRemoteDataSource: SessionRemoteDataSource,
    private val database: DalviFenRoomDatabase,
    private val dispatcherProvider: DispatcherProvider,
) : SessionsReadWorker {
    /**
     * Built over the same database and dispatcher as the worker, so sessions are written to the
     * database the profile ids are read from.
     */
    private val localSessions = ZeroRoomSessionDataSource(database, database.sessionDao(), dispatcherProvider)

    override suspend fun readSessions(): Boolean {
        // The when has no else branch, so these branches cover every LoginState; any state without
        // an account id ends the read before the database is touched.
        val accountId = when (val state = userStateMonitor.state.value) {
            is LoginState.LoggedIn -> state.userData.accountId
            is LoginState.LoggedInNoProfile -> state.userData.accountId
            LoginState.LoggedOut, LoginState.None -> return false
        }
        // Only the profile lookup is moved to the io dispatcher here; fetching and storing run in
        // whatever context their own sources choose.
        val profileIds = withContext(dispatcherProvider.io) {
            database.profileDao().selectProfilesByAccountId(accountId.value).map { it.id }
        }
        // Every profile is read, even after one fails.
        return profileIds.map { profileId ->
            val sessions = sessionRemoteDataSource.fetchSessions(profileId) ?: return@map false
            // A null fetch gives false for that profile and skips this write, so the profile's
            // previously stored sessions stay as they were; otherwise the replace's Boolean is
            // that profile's result.
            localSessions.replaceAllSessions(sessions.map { it.toLocalDataModel(profileId) }, profileId)
        }.all { it }
    }
}
