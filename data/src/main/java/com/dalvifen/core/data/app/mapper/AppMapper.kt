/*
 * Maps stored app records and per-app user data into domain models, turning epoch-millisecond
 * timestamps into Instant values and the gender string into Gender. The pair mapper joins an
 * optional app with its optional user data into one AppWithUserData. Stored field-value records
 * become AppField entries through the same parseFieldType used for request fields.
 */
package com.dalvifen.core.data.app.mapper

import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.app.model.AppDataModel
import com.dalvifen.core.data.app.model.AppFieldValueModel
import com.dalvifen.core.data.app.model.AppUserDataModel
import com.dalvifen.core.domain.app.model.App
import com.dalvifen.core.domain.app.model.AppField
import com.dalvifen.core.domain.app.model.AppUserData
import com.dalvifen.core.domain.app.model.AppWithUserData
import com.dalvifen.core.domain.profile.model.Gender
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

@OptIn(ExperimentalTime::class)
internal fun AppDataModel.toDomain(): App {
    // lastAccessed, createdAt and updatedAt are read as milliseconds since the Unix epoch.
    return App(
        id = id,
        name = name,
        iconUrl = iconUrl,
        websiteUrl = websiteUrl,
        profileId = profileId,
        lastAccessed = Instant.fromEpochMilliseconds(lastAccessed),
        createdAt = Instant.fromEpochMilliseconds(createdAt),
        updatedAt = Instant.fromEpochMilliseconds(updatedAt),
    )
}

@OptIn(ExperimentalTime::class)
internal fun AppUserDataModel.toDomain(): AppUserData {
    return AppUserData(
        id = id,
        appId = appId,
        userId = userId,
        firstName = firstName,
        lastName = lastName,
        emailAddress = emailAddress,
        phoneNumber = phoneNumber,
        gender = Gender.fromString(gender),
        createdAt = Instant.fromEpochMilliseconds(createdAt),
        updatedAt = Instant.fromEpochMilliseconds(updatedAt),
    )
}

@OptIn(ExperimentalTime::class)
internal fun Pair<AppDataModel?, AppUserDataModel?>.toAppWithUserData(): AppWithUserData? {
    // A missing app makes the whole result null, whereas missing user data only leaves userData
    // null.
    val app = first?.toDomain() ?: return null
    val userData = second?.toDomain()
    return AppWithUserData(
        app = app,
        userData = userData,
    )
}

@OptIn(ExperimentalTime::class)
internal fun AppFieldValueModel.toDomain(): AppField {
    // The id comes from the name alone, with no fallback to the title as request fields have.
    // isRequired is fixed to false for every stored field value, and translations are not set
    // here.
    return AppField(
        id = name.toUuid(),
        name = name,
        title = title,
        type = parseFieldType(type),
        value = value,
        isRequired = false,
        isCustom = isCustom,
    )
}
