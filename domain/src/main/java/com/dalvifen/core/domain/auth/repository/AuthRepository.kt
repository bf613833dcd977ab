/*
 * Declares the suspend calls for registering an account, requesting a challenge, verifying a
 * signature and recovering an account. Each returns an AuthResult, and all but requestChallenge
 * yield AuthCredentials.
 */
package com.dalvifen.core.domain.auth.repository

import com.dalvifen.core.domain.auth.model.AuthChallenge
import com.dalvifen.core.domain.auth.model.AuthCredentials
import com.dalvifen.core.domain.auth.model.AuthResult

interface AuthRepository {
    suspend fun register(
        masterPublicKey: ByteArray,
        devicePublicKey: ByteArray,
        deviceName: String
    ): AuthResult<AuthCredentials>

    suspend fun requestChallenge(publicKey: ByteArray): AuthResult<AuthChallenge>

    suspend fun verifySignature(
        signature: ByteArray,
        publicKey: ByteArray
    ): AuthResult<AuthCredentials>

    /**
     * Recovery takes the recovery public key plus the new device's key and name, and returns
     * credentials just as register does.
     */
    suspend fun recoverAccount(
        signature: ByteArray,
        recoveryPublicKey: ByteArray,
        newDevicePublicKey: ByteArray,
        newDeviceName: String
    ): AuthResult<AuthCredentials>
}
