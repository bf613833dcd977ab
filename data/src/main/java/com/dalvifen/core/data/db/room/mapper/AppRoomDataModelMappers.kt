/*
 * Converts app, app field value and app user data records between Room row models and data-layer
 * models, with one extension for each direction. On read, row ids are wrapped with toUuid; on
 * write, they are unwrapped through value. Field-value flags go through the toDatabaseLong and
 * toDatabaseBoolean helpers in RoomDataModelMappers.kt. A joined app-with-user-data projection is
 * split into a pair whose second half may be absent.
 */
package com.dalvifen.core.data.db.room.mapper

import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.app.model.AppDataModel
import com.dalvifen.core.data.app.model.AppFieldValueModel
import com.dalvifen.core.data.app.model.AppUserDataModel
import com.dalvifen.core.data.db.room.datamodel.AppFieldValueRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel
import com.dalvifen.core.data.db.room.model.AppWithUserDataRoomProjection

/**
 * The stored isCustom Long is true only when it is exactly 1, so any other number read from the
 * row, such as 2, becomes false.
 */
fun AppFieldValueRoomDataModel.toDataModel(): AppFieldValueModel =
    AppFieldValueModel(
        profileId = profileId,
        appId = appId,
        name = name,
        title = title,
        type = type,
        value = fieldValue,
        isCustom = isCustom.toDatabaseBoolean()
    )

/**
 * Writes true as 1 and false as 0, which is the exact pair that toDataModel reads back.
 */
fun AppFieldValueModel.toRoomDataModel(): AppFieldValueRoomDataModel =
    AppFieldValueRoomDataModel(
        profileId = profileId,
        appId = appId,
        name = name,
        title = title,
        type = type,
        fieldValue = value,
        isCustom = isCustom.toDatabaseLong()
    )

fun AppRoomDataModel.toDataModel(): AppDataModel =
    AppDataModel(
        id = id.toUuid(),
        name = name,
        iconUrl = iconUrl,
        websiteUrl = websiteUrl,
        profileId = profileId.toUuid(),
        lastAccessed = lastAccessed,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

/**
 * Each typed id is written back as its value, and all timestamps pass through unchanged, so this
 * is the inverse of AppRoomDataModel.toDataModel.
 */
fun AppDataModel.toRoomDataModel(): AppRoomDataModel =
    AppRoomDataModel(
        id = id.value,
        name = name,
        iconUrl = iconUrl,
        websiteUrl = websiteUrl,
        profileId = profileId.value,
        lastAccessed = lastAccessed,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

fun AppUserDataRoomDataModel.toDataModel(): AppUserDataModel =
    AppUserDataModel(
        id = id.toUuid(),
        profileId = profileId.toUuid(),
        appId = appId.toUuid(),
        userId = userId.toUuid(),
        firstName = firstName,
        lastName = lastName,
        emailAddress = emailAddress,
        phoneNumber = phoneNumber,
        gender = gender,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

fun AppUserDataModel.toRoomDataModel(): AppUserDataRoomDataModel =
    AppUserDataRoomDataModel(
        id = id.value,
        profileId = profileId.value,
        appId = appId.value,
        userId = userId.value,
        firstName = firstName,
        lastName = lastName,
        emailAddress = emailAddress,
        phoneNumber = phoneNumber,
        gender = gender,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

/**
 * The app half is built from the projection's columns exactly as AppRoomDataModel.toDataModel
 * would build it. The user half takes its profileId and appId from the same projection's profileId
 * and id, so it is always tied to the app row it was joined with.
 */
fun AppWithUserDataRoomProjection.toDataModelPair(): Pair<AppDataModel, AppUserDataModel?> =
    Pair(
        AppDataModel(
            id = id.toUuid(),
            name = name,
            iconUrl = iconUrl,
            websiteUrl = websiteUrl,
            profileId = profileId.toUuid(),
            lastAccessed = lastAccessed,
            createdAt = createdAt,
            updatedAt = updatedAt
        ),
        // User data is only present when the joined row carries both its id and user id
        if (userDataId != null && userDataUserId != null) {
            // Missing user-data timestamps fall back to 0L instead of failing, so a joined row
            // with a null userDataCreatedAt still yields a model whose createdAt is 0.
            AppUserDataModel(
                id = userDataId.toUuid(),
                profileId = profileId.toUuid(),
                appId = id.toUuid(),
                userId = userDataUserId.toUuid(),
                firstName = userDataFirstName,
                lastName = userDataLastName,
                emailAddress = userDataEmailAddress,
                phoneNumber = userDataPhoneNumber,
                gender = userDataGender,
                createdAt = userDataCreatedAt ?: 0L,
                updatedAt = userDataUpdatedAt ?: 0L
            )
        } else {
            // When either userDataId or userDataUserId is null, the app is still returned, just
            // with no user data.
            null
        }
    )
