/*
 * Reads known-device rows into domain KnownDevice objects and builds rows from write models.
 * Timestamps are converted between stored epoch millis and instants through the persisted
 * timestamp helpers. Only the write side normalizes text, so rows are read back exactly as stored.
 */
package com.dalvifen.core.data.db.room.mapper

import com.dalvifen.core.data.db.KnownDeviceWriteModel
import com.dalvifen.core.data.db.room.datamodel.KnownDeviceRoomDataModel
import com.dalvifen.core.data.timestamp.toPersistedEpochMillis
import com.dalvifen.core.data.timestamp.toPersistedInstant
import com.dalvifen.core.domain.auth.model.KnownDevice

fun KnownDeviceRoomDataModel.toDomainModel(): KnownDevice =
    KnownDevice(
        deviceId = deviceId,
        displayName = displayName,
        platform = platform,
        model = model,
        manufacturer = manufacturer,
        createdAt = createdAt.toPersistedInstant(),
        lastActiveAt = lastActiveAt.toPersistedInstant(),
    )

/**
 * The display name is trimmed but kept even if it ends up empty. Platform, model and manufacturer
 * become null when blank, so " Pixel " is stored as "Pixel" and "   " is stored as null.
 */
fun KnownDeviceWriteModel.toRoomDataModel(): KnownDeviceRoomDataModel =
    KnownDeviceRoomDataModel(
        deviceId = deviceId,
        displayName = displayName.trim(),
        platform = platform.normalizedNullableValue(),
        model = model.normalizedNullableValue(),
        manufacturer = manufacturer.normalizedNullableValue(),
        createdAt = createdAt.toPersistedEpochMillis(),
        lastActiveAt = lastActiveAt.toPersistedEpochMillis(),
    )

// Trims the value and turns an empty result into null
private fun String?.normalizedNullableValue(): String? = this
    ?.trim()
    ?.takeIf(String::isNotEmpty)
