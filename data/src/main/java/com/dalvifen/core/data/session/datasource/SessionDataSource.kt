/*
 * Declares a contract for a profile's sessions: the Flow methods stream session lists over time,
 * while the suspend methods read once or change data and report the outcome.
 */
package com.dalvifen.core.data.session.datasource

import com.dalvifen.core.data.session.model.SessionLocalDataModel
import kotlinx.coroutines.flow.Flow

interface SessionDataSource {
    fun observeActiveSessions(profileId: String): Flow<List<SessionLocalDataModel>>
    fun observeSessionsByApp(profileId: String, appId: String): Flow<List<SessionLocalDataModel>>

    suspend fun getAllActiveSessions(profileId: String): List<SessionLocalDataModel>
    suspend fun getSessionsByApp(profileId: String, appId: String): List<SessionLocalDataModel>
    /**
     * A null result is possible, for example when no session matches the id.
     */
    suspend fun getSessionById(profileId: String, id: String): SessionLocalDataModel?

    suspend fun insertSession(session: SessionLocalDataModel): Boolean
    suspend fun replaceAllSessions(sessions: List<SessionLocalDataModel>, profileId: String): Boolean
    suspend fun terminateSession(profileId: String, id: String): Boolean
    /**
     * Unlike terminateSession, this returns an app id instead of a success flag, and the result
     * may be null.
     */
    suspend fun terminateSessionAndGetOrphanedAppId(profileId: String, id: String): String?
    suspend fun deleteSession(profileId: String, id: String): Boolean
}
