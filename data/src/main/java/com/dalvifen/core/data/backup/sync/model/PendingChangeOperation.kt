/*
 * Lists the operations a pending change can record.
 */
package com.dalvifen.core.data.backup.sync.model

enum class PendingChangeOperation {
    CREATE,
    UPDATE,
    DELETE,
    ;

    companion object {
        /**
         * Matches names exactly and case-sensitively; unknown input falls back to UPDATE rather
         * than throwing.
         */
        fun fromString(value: String): PendingChangeOperation =
            entries.firstOrNull { it.name == value } ?: UPDATE
    }
}
