/*
 * Known devices come either as a Flow to observe or as a one-shot list; syncKnownDevices returns a
 * Boolean.
 */
package com.dalvifen.core.domain.auth.repository

import com.dalvifen.core.domain.auth.model.KnownDevice
import kotlinx.coroutines.flow.Flow

interface KnownDeviceRepository {
    fun observeKnownDevices(): Flow<List<KnownDevice>>

    suspend fun listKnownDevices(): List<KnownDevice>

    suspend fun syncKnownDevices(): Boolean
}
