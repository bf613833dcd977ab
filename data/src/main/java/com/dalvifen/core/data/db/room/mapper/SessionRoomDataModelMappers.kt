/*
 * Converts session rows into domain Session objects and back. Ids are wrapped with toUuid on read
 * and unwrapped through value on write. lastActive moves between stored epoch millis and an
 * instant through the persisted timestamp helpers, and every other field is copied as is.
 */
package com.dalvifen.core.data.db.room.mapper

import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.db.room.datamodel.SessionRoomDataModel
import com.dalvifen.core.data.timestamp.toPersistedEpochMillis
import com.dalvifen.core.data.timestamp.toPersistedInstant
import com.dalvifen.core.domain.session.model.Session

/**
 * isActive is passed straight through, without the toDatabaseBoolean conversion that the other
 * mappers apply to their flags.
 */
fun SessionRoomDataModel.toDomainModel(): Session =
    Session(
        id = id.toUuid(),
        appId = appId.toUuid(),
        profileId = profileId.toUuid(),
        appName = appName,
        appDomainName = appDomainName,
        appProfileImage = appProfileImage,
        deviceId = deviceId,
        deviceName = deviceName,
        ipAddress = ipAddress,
        countryCode = countryCode,
        browser = browser,
        os = os,
        lastActive = lastActive.toPersistedInstant(),
        isActive = isActive,
    )

fun Session.toRoomDataModel(): SessionRoomDataModel =
    SessionRoomDataModel(
        id = id.value,
        appId = appId.value,
        profileId = profileId.value,
        appName = appName,
        appDomainName = appDomainName,
        appProfileImage = appProfileImage,
        deviceId = deviceId,
        deviceName = deviceName,
        ipAddress = ipAddress,
        countryCode = countryCode,
        browser = browser,
        os = os,
        lastActive = lastActive.toPersistedEpochMillis(),
        isActive = isActive,
    )
