package com.dalvifen.core.data.db.room.dao

import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters

/**
 * Reads a TEXT id column as a [Uuid].
 */
internal fun SQLiteStatement.getUuidColumn(index: Int): Uuid =
    RoomPersistenceConverters.textToUuid(getText(index))
