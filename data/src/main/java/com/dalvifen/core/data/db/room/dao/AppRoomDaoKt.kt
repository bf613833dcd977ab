/*
 * Reduces query rows to one optional projection, throwing when several rows match.
 */
package com.dalvifen.core.data.db.room.dao

import com.dalvifen.core.data.db.room.model.AppWithUserDataRoomProjection

internal fun List<AppWithUserDataRoomProjection>.asSingleQueryResultOrNull(): AppWithUserDataRoomProjection? = when (size) {
    // No rows gives null, not an error.
    0 -> null
    1 -> this[0]
    else -> throw IllegalStateException("ResultSet returned more than 1 row")
}
