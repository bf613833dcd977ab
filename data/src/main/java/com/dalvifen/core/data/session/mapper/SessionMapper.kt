package com.dalvifen.core.data.session.mapper

import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.session.model.SessionLocalDataModel
import com.dalvifen.core.data.session.model.SessionResponseDataModel
import com.dalvifen.core.data.timestamp.toPersistedEpochMillis
import com.dalvifen.core.data.timestamp.toPersistedInstant
import com.dalvifen.core.domain.session.model.Session

/**
 * Each stored id string goes through toUuid, so the stored ids must be in a form that toUuid
 * accepts.
 */
fun SessionLocalDataModel.toDomain(): Session = Session(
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

fun Session.toLocalDataModel(): SessionLocalDataModel = SessionLocalDataModel(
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

/**
 * The response carries no profile id, so the caller supplies it. App fields come from the nested
 * app object, lastActive takes loggedInTime, and every session mapped from a response is stored as
 * active.
 */
fun SessionResponseDataModel.toLocalDataModel(profileId: String): SessionLocalDataModel =
    SessionLocalDataModel(
        id = id.value,
        appId = app.id,
        profileId = profileId,
        appName = app.name,
        appDomainName = app.domainName,
        appProfileImage = app.profileImage,
        deviceId = resolvedDeviceId(),
        deviceName = resolvedDeviceName(),
        ipAddress = ip,
        countryCode = countryCode,
        browser = browser,
        os = os,
        lastActive = loggedInTime,
        isActive = true,
    )
