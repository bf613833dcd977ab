/*
 * Maps a KnownDevice to the write model that known-device sync upserts into the local cache.
 */
@file:JvmName("ZeroKnownDeviceRepositoryKt")

package com.dalvifen.core.data.auth.repository

import com.dalvifen.core.data.db.KnownDeviceWriteModel
import com.dalvifen.core.domain.auth.model.KnownDevice

/**
 * Arguments are positional, so they must stay in the constructor's parameter order.
 */
internal fun KnownDevice.toWriteModel(): KnownDeviceWriteModel =
    KnownDeviceWriteModel(
        deviceId,
        displayName,
        platform,
        model,
        manufacturer,
        createdAt,
        lastActiveAt,
    )
