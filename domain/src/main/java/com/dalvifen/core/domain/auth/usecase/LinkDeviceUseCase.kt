package com.dalvifen.core.domain.auth.usecase

import com.dalvifen.core.domain.auth.model.AuthCredentials
import com.dalvifen.core.domain.auth.model.AuthResult
import com.dalvifen.core.domain.auth.model.DeviceLinkingData

/**
 * The new device builds linking data; the signed-in device authorizes the new one from it, and
 * the new device then completes the link with the same data.
 */
interface LinkDeviceUseCase {
    suspend fun generateLinkingData(): DeviceLinkingData

    suspend fun authorizeNewDevice(linkingData: DeviceLinkingData): AuthResult<Unit>

    /**
     * On the new device: reads what the signed-in device handed over for the link and signs in
     * with this device's key. DeviceNotFound while nothing has been handed over yet (call again).
     */
    suspend fun completeLinking(linkingData: DeviceLinkingData): AuthResult<AuthCredentials>
}
