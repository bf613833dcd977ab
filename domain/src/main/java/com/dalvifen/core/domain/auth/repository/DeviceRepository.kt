/*
 * Declares suspend calls to authorize a new device by signature and link id, to upload or fetch
 * encrypted relay bytes under a link id, and to list devices.
 */
package com.dalvifen.core.domain.auth.repository

import com.dalvifen.core.domain.auth.model.AuthResult
import com.dalvifen.core.domain.auth.model.DeviceInfo

interface DeviceRepository {
    suspend fun authorizeDevice(
        signature: ByteArray,
        newDevicePublicKey: ByteArray,
        linkId: String
    ): AuthResult<Unit>

    suspend fun uploadRelayData(linkId: String, encryptedData: ByteArray): AuthResult<Unit>

    suspend fun fetchRelayData(linkId: String): AuthResult<ByteArray>

    suspend fun listDevices(): AuthResult<List<DeviceInfo>>

    /**
     * Devices are removed by name, not by key.
     */
    suspend fun removeDevice(deviceName: String): AuthResult<Unit>
}
