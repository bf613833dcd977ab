/*
 * Lists the entity kinds a pending change can target.
 */
package com.dalvifen.core.data.backup.sync.model

enum class PendingChangeEntity {
    USER_INFO,
    PROFILE,
    EMAIL,
    PHONE_NUMBER,
    CARD,
    ;

    companion object {
        /**
         * Matches names exactly and case-sensitively, so unknown input such as "card" yields
         * USER_INFO.
         */
        fun fromString(value: String): PendingChangeEntity =
            entries.firstOrNull { it.name == value } ?: USER_INFO
    }
}
