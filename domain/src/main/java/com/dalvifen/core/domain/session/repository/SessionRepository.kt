package com.dalvifen.core.domain.session.repository

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.session.model.Session
import kotlinx.coroutines.flow.Flow

/**
 * Contract for a profile's sessions. Most calls take a profileId because sessions are scoped to
 * one profile, yet terminateSession takes (id, profileId) while getSessionById and deleteSession
 * take (profileId, id), so positional arguments of the same Uuid type can be swapped without a
 * compile error.
 */
interface SessionRepository {

    /**
     * Observe sessions for profile and refresh them.
     */
    fun observeAndRefreshSessions(profileId: Uuid): Flow<List<Session>>

    /**
     * Observe active sessions for profile.
     */
    fun observeActiveSessions(profileId: Uuid): Flow<List<Session>>

    /**
     * Observe sessions for specific app in specific profile context.
     */
    fun observeSessionsByApp(profileId: Uuid, appId: Uuid): Flow<List<Session>>

    /**
     * Refreshes sessions for a profile.
     *
     * @param profileId The profile ID to refresh sessions for.
     * @return True if successful, False otherwise.
     */
    suspend fun refreshSessions(profileId: Uuid): Boolean

    /**
     * Get all active sessions for specific profile.
     */
    suspend fun getAllActiveSessions(profileId: Uuid): List<Session>

    /**
     * Get sessions by app ID for specific profile.
     */
    suspend fun getSessionsByApp(profileId: Uuid, appId: Uuid): List<Session>

    /**
     * Get session by ID.
     */
    suspend fun getSessionById(profileId: Uuid, id: Uuid): Session?

    /**
     * Terminate session by ID.
     */
    suspend fun terminateSession(id: Uuid, profileId: Uuid): Boolean

    /**
     * Insert a new session record.
     * @param session The session domain object to insert.
     * @return True if successful, False otherwise.
     */
    suspend fun insertSession(session: Session): Boolean

    /**
     * Delete a specific session.
     */
    suspend fun deleteSession(profileId: Uuid, id: Uuid): Boolean
}
