package com.dalvifen.core.data.auth.datasource

import com.dalvifen.core.data.db.KnownDeviceWriteModel
import com.dalvifen.core.domain.auth.model.KnownDevice
import kotlinx.coroutines.flow.Flow

/**
 * The account's local list of known devices, most recently active first.
 */
interface KnownDeviceLocalDataSource {
    fun observeKnownDevices(): Flow<List<KnownDevice>>

    /**
     * This is a one-shot snapshot of the same list that observeKnownDevices emits.
     */
    suspend fun listKnownDevices(): List<KnownDevice>

    /**
     * Makes the list the given devices: those missing from [devices] are dropped, the others are
     * merged into what is stored. Returns false when the write failed.
     */
    suspend fun upsertKnownDevices(devices: List<KnownDeviceWriteModel>): Boolean
}
