package com.dalvifen.core.data.db.room

fun accountRoomDatabaseName(accountId: String): String {
    return "dalvifen_room3_$accountId.db"
}

fun legacyAccountDatabaseName(accountId: String): String {
    return "dalvifen_$accountId.db"
}

/**
 * Covers the main file plus SQLite's WAL, shared-memory and rollback-journal side files, e.g.
 * "dalvifen_42.db-wal" for id 42.
 */
fun legacyAccountDatabaseFileNames(accountId: String): List<String> {
    val databaseName = legacyAccountDatabaseName(accountId)
    return listOf(
        databaseName,
        "$databaseName-wal",
        "$databaseName-shm",
        "$databaseName-journal",
    )
}
