/*
 * Bridges the domain session API to a local store and a remote service, converting local records
 * to domain Session objects on every read and domain objects to local records on writes. Reads and
 * observations use only the local data source. The remote source is reached just by
 * refreshSessions, which observeAndRefreshSessions calls on start, and by terminateSession. A
 * refresh fetches the remote list, syncs known devices, then replaces the profile's local
 * sessions, so collectors of the local flows see the new list without further calls. Terminating a
 * session also deletes the local app record that the session removal reports as left without
 * sessions.
 */
package com.dalvifen.core.data.session.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.app.datasource.AppLocalDataSource
import com.dalvifen.core.data.session.datasource.SessionDataSource
import com.dalvifen.core.data.session.datasource.SessionRemoteDataSource
import com.dalvifen.core.data.session.mapper.toDomain
import com.dalvifen.core.data.session.mapper.toLocalDataModel
import com.dalvifen.core.domain.auth.repository.KnownDeviceRepository
import com.dalvifen.core.domain.session.model.Session
import com.dalvifen.core.domain.session.repository.SessionRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * DalviFen implementation of [SessionRepository].
 *
 * Serves sessions from the local data source and refreshes them from the
 * remote data source when [observeAndRefreshSessions] starts.
 *
 * **Flow vs suspend semantics:** [observeActiveSessions], [observeSessionsByApp],
 * and [observeAndRefreshSessions] return [Flow]s that catch errors and emit an
 * empty list. Suspend read methods ([getAllActiveSessions],
 * [getSessionsByApp], [getSessionById]) are fail-soft and log before returning
 * safe defaults, but CancellationException is rethrown.
 * [refreshSessions] returns an explicit success boolean.
 *
 * **CancellationException:** CancellationException extends Exception on the JVM,
 * so every generic `catch (Exception)` is preceded by
 * `catch (CancellationException) { throw }` to keep cancellation working.
 */
class ZeroSessionRepository(
        private val localDataSource: SessionDataSource,
        private val remoteDataSource: SessionRemoteDataSource,
        private val appLocalDataSource: AppLocalDataSource,
        private val knownDeviceRepository: KnownDeviceRepository,
        private val dispatcherProvider: DispatcherProvider,
) : SessionRepository {

    companion object {
        /**
         * Tag passed to every Logger call in this class.
         */
        private const val TAG = "SessionRepository"
    }

    // --- Reactive (Flow) ---

    override fun observeActiveSessions(profileId: Uuid): Flow<List<Session>> {
        return localDataSource
                .observeActiveSessions(profileId.value)
                .map { localSessions ->
                    Logger.d(TAG) { "Received ${localSessions.size} sessions from local data source" }
                    localSessions.map { it.toDomain() }
                }
                .catch { e ->
                    Logger.e(TAG, e) { "Error observing active sessions for profile $profileId: ${e.message}" }
                    // Emitting inside catch ends the flow: once the local source fails, collectors
                    // get one empty list and no further updates until they collect again.
                    emit(emptyList())
                }
    }

    override fun observeSessionsByApp(profileId: Uuid, appId: Uuid): Flow<List<Session>> {
        return localDataSource
                .observeSessionsByApp(profileId.value, appId.value)
                .map { localSessions ->
                    Logger.d(TAG) { "Received ${localSessions.size} sessions for app $profileId/$appId from local data source" }
                    localSessions.map { it.toDomain() }
                }
                .catch { e ->
                    Logger.e(TAG, e) { "Error observing sessions for app $profileId/$appId: ${e.message}" }
                    emit(emptyList())
                }
    }

    // --- Sync ---

    override fun observeAndRefreshSessions(profileId: Uuid): Flow<List<Session>> {
        // onStart runs once per collection, so every new collector triggers one network refresh
        // before the first local list arrives. Its Boolean result is ignored, so a failed refresh
        // still lets the cached rows flow.
        return localDataSource
                .observeActiveSessions(profileId.value)
                .onStart { refreshSessions(profileId) }
                .map { localSessions ->
                    Logger.d(TAG) { "Received ${localSessions.size} sessions from local data source" }
                    localSessions.map { it.toDomain() }
                }
                .catch { e ->
                    Logger.e(TAG, e) { "Error observing active sessions: ${e.message}" }
                    emit(emptyList())
                }
    }

    /**
     * Runs on the io dispatcher. Returns false without touching local data when the fetch yields
     * null, and otherwise returns the result of the local replace.
     */
    override suspend fun refreshSessions(profileId: Uuid): Boolean =
            withContext(dispatcherProvider.io) {
                try {
                    val remoteSessions =
                            remoteDataSource.fetchSessions(profileId.value) ?: run {
                                Logger.w(TAG) { "Failed to fetch sessions from remote" }
                                // The labelled return leaves the whole withContext block, skipping
                                // the known-device sync and the local write.
                                return@withContext false
                            }
                    // Known-device sync runs only after a successful fetch and before the local
                    // write. Its failure is logged but does not change the result.
                    val knownDeviceSyncSucceeded = knownDeviceRepository.syncKnownDevices()
                    if (!knownDeviceSyncSucceeded) {
                        Logger.w(TAG) { "Known device sync failed; proceeding with session refresh" }
                    }
                    // Each remote session is tagged with the requested profile id. An empty remote
                    // list still reaches replaceAllSessions, as an empty list.
                    val localSessions = remoteSessions.map { it.toLocalDataModel(profileId.value) }
                    val replaced = localDataSource.replaceAllSessions(localSessions, profileId.value)
                    if (replaced) {
                        Logger.d(TAG) { "Successfully refreshed ${localSessions.size} sessions from remote" }
                    } else {
                        Logger.e(TAG) { "Failed to rewrite local sessions from remote data" }
                    }
                    // Because this is the method's result, true means the local rewrite succeeded,
                    // not merely that the fetch did.
                    replaced
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // The exception object is not passed to Logger here, so only its message is
                    // logged, without a stack trace.
                    Logger.e(TAG) { "Error refreshing sessions: ${e.message}" }
                    false
                }
            }

    // --- Reads (suspend, fail-soft) ---

    override suspend fun getAllActiveSessions(profileId: Uuid): List<Session> {
        return try {
            localDataSource.getAllActiveSessions(profileId.value).map { it.toDomain() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG) { "Error getting active sessions for profile $profileId: ${e.message}" }
            // An empty list is returned both when there are no sessions and when the read fails,
            // so callers cannot tell these apart.
            emptyList()
        }
    }

    override suspend fun getSessionsByApp(profileId: Uuid, appId: Uuid): List<Session> {
        return try {
            localDataSource.getSessionsByApp(profileId.value, appId.value).map { it.toDomain() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG) { "Error getting sessions for app $profileId/$appId: ${e.message}" }
            emptyList()
        }
    }

    override suspend fun getSessionById(profileId: Uuid, id: Uuid): Session? {
        return try {
            // Null means either that no row matched or that the read failed.
            localDataSource.getSessionById(profileId.value, id.value)?.toDomain()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG) { "Error getting session $profileId/$id: ${e.message}" }
            null
        }
    }

    /**
     * The remote call comes first: if the server rejects the termination, local data is left
     * unchanged and false is returned.
     */
    override suspend fun terminateSession(id: Uuid, profileId: Uuid): Boolean =
            withContext(dispatcherProvider.io) {
                try {
                    val remoteSuccess = remoteDataSource.terminateSession(id.value, profileId.value)
                    if (!remoteSuccess) {
                        Logger.w(TAG) { "Failed to terminate session $id on remote" }
                        return@withContext false
                    }

                    // Removes the session locally and returns the id of an app
                    // left without sessions, if any.
                    val orphanedAppId = localDataSource.terminateSessionAndGetOrphanedAppId(profileId.value, id.value)

                    // For example, terminating the last session of app A returns A's id, so A's
                    // local record is deleted. If A still has another session, null comes back and
                    // nothing else is removed.
                    if (orphanedAppId != null) {
                        try {
                            appLocalDataSource.deleteApp(profileId.value, orphanedAppId)
                            Logger.d(TAG) { "Deleted orphaned app $profileId/$orphanedAppId — no active sessions remain" }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Logger.e(TAG) { "Error during orphan app cleanup for app $profileId/$orphanedAppId: ${e.message}" }
                            // Session termination is still reported as successful.
                        }
                    }

                    // True once both the remote and the local termination succeed, whether or not
                    // the orphan cleanup worked.
                    true
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Reached when the remote call or the local removal throws. If the local
                    // removal throws after the remote call succeeded, false is returned although
                    // the server has already ended the session.
                    Logger.e(TAG) { "Error terminating session $id: ${e.message}" }
                    false
                }
            }

    // --- Local helpers ---

    override suspend fun insertSession(session: Session): Boolean {
        return try {
            // The result is whatever the local insert reports. The remote side is not notified.
            localDataSource.insertSession(session.toLocalDataModel())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG) { "Error inserting session ${session.id}: ${e.message}" }
            false
        }
    }

    override suspend fun deleteSession(profileId: Uuid, id: Uuid): Boolean {
        return try {
            // Deletes only the local row. Unlike terminateSession, it makes no remote call and
            // cleans up no orphaned app.
            localDataSource.deleteSession(profileId.value, id.value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG) { "Error deleting session $profileId/$id: ${e.message}" }
            false
        }
    }
}
