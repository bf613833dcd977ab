package com.dalvifen.core.data.backup.sync.worker

/**
 * Reads the app sessions of the logged-in account's profiles from the server into the local
 * database, in the background of the account.
 */
interface SessionsReadWorker {
    /**
     * Stores each profile's sessions with their apps, dropping apps left without an active
     * session. False when no one is logged in or a profile's sessions could not be read or stored.
     */
    suspend fun readSessions(): Boolean
}
