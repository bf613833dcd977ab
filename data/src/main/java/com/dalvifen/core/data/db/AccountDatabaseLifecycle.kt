package com.dalvifen.core.data.db

/**
 * Per-account database lifecycle handle; [close] releases the account's database.
 */
interface AccountDatabaseLifecycle {
    /**
     * Called when the account scope ends; the handle closes the database shared by every data
     * source in that scope.
     */
    fun close()
}
