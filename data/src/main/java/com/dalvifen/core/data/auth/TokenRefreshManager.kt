/*
 * Hands out a usable access token and refreshes it when it is expired or a refresh is forced.
 * ensureValidAccessToken runs under one mutex, reloads user data from UserDataStore, and returns
 * the stored token if it lasts past the leeway. Otherwise it calls the refresh repository and
 * persists any new tokens. When the server rejects the refresh token, it falls back to a
 * device-key handshake: it requests a challenge for the public key, signs the auth message and
 * verifies it for fresh tokens. Every handshake failure clears the stored session.
 */
package com.dalvifen.core.data.auth

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.crypto.keys.DeviceKey
import com.dalvifen.core.crypto.signing.AuthMessageBuilder
import com.dalvifen.core.crypto.signing.MessageSigner
import com.dalvifen.core.crypto.storage.DeviceKeyStorage
import com.dalvifen.core.crypto.storage.DeviceKeyStrengthStore
import com.dalvifen.core.domain.auth.TokenRefreshRepository
import com.dalvifen.core.domain.auth.TokenRefreshResult
import com.dalvifen.core.domain.auth.model.AuthResult
import com.dalvifen.core.domain.auth.repository.AuthRepository
import com.dalvifen.core.domain.network.model.Token
import com.dalvifen.core.domain.user.data.UserData
import com.dalvifen.core.domain.user.data.UserDataStore
import com.dalvifen.core.domain.user.data.withUpdatedTokens
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TokenRefreshManager(
    private val userDataStore: UserDataStore,
    private val tokenRefreshRepository: TokenRefreshRepository,
    private val deviceKeyStorage: DeviceKeyStorage? = null,
    private val deviceKeyStrengthStore: DeviceKeyStrengthStore? = null,
    private val authRepository: AuthRepository? = null,
    private val messageSigner: MessageSigner? = null,
    private val currentTimeProvider: () -> Long = { SystemTimeProvider.currentTimeMillis() },
    private val refreshLeewayMillis: Long = DEFAULT_REFRESH_LEEWAY_MILLIS
) {
    // Serializes whole refresh cycles, so a caller waiting here rereads the store only after the
    // previous caller has written its new tokens, instead of spending the same refresh token
    // twice.
    private val mutex = Mutex()
    private val logger = Logger.withTag("TokenRefreshManager")

    // Last user data read from the store
    private var cachedUserData: UserData? = null
    suspend fun ensureValidAccessToken(forceRefresh: Boolean = false): AccessTokenState = mutex.withLock {
        // Refresh cache from the store
        updateCacheFromStore()

        // No stored user data means nobody is signed in, so nothing is sent to the server.
        val currentData = cachedUserData ?: run {
            logger.d("No user session found")
            return@withLock AccessTokenState.NoSession
        }

        val accessToken = currentData.accessToken
        val currentTime = currentTimeProvider()

        // forceRefresh bypasses the expiry check entirely, so a still-valid token is replaced too.
        if (!forceRefresh && !isExpired(accessToken, currentTime)) {
            logger.d("Token still valid, expires at ${accessToken.expiresAt}")
            return@withLock AccessTokenState.Valid(accessToken)
        }

        logger.d("Token needs refresh (forced=$forceRefresh, expired=${isExpired(accessToken, currentTime)})")

        // First attempt: try to refresh the access token using the refresh token
        val refreshResult = tokenRefreshRepository.refreshAccessToken(currentData.refreshToken.value)

        when (refreshResult) {
            is TokenRefreshResult.Success -> {
                logger.d("Token refreshed successfully")
                // The in-memory copy and the store both get the new tokens before the Refreshed
                // state is returned.
                val updatedUserData = currentData.withUpdatedTokens(refreshResult.token)
                cachedUserData = updatedUserData
                userDataStore.set(updatedUserData)
                AccessTokenState.Refreshed(refreshResult.token)
            }

            is TokenRefreshResult.Failure.InvalidRefreshToken -> {
                // For InvalidRefreshToken, fall back to device key handshake
                logger.w("Refresh token invalid, attempting device key handshake")
                // The handshake result becomes the value of the whole call, and on its failure
                // branches the session has already been wiped.
                return@withLock performDeviceKeyHandshake(currentData)
            }

            is TokenRefreshResult.Failure.Transient -> {
                logger.e("Transient error during token refresh, keeping current token")
                // Returns the old access token even if it has expired, and leaves the refresh
                // token and session untouched so a later call can retry.
                AccessTokenState.Transient(accessToken)
            }
        }
    }

    private fun updateCacheFromStore() {
        cachedUserData = userDataStore.getUserData()
    }

    // Treats a token as expired leeway milliseconds early: with leeway 5_000 and expiresAt
    // 100_000, now 95_000 gives 100_000 <= 100_000, so it is expired, while now 94_999 is still
    // valid.
    private fun isExpired(token: Token, nowMillis: Long): Boolean =
        token.expiresAt <= nowMillis + refreshLeewayMillis

    private suspend fun performDeviceKeyHandshake(userData: UserData): AccessTokenState {
        // Execute handshake and handle result in one place
        val result = executeHandshake(userData)

        return when (result) {
            is HandshakeResult.Success -> {
                result.state
            }

            is HandshakeResult.Failure -> {
                // Clear session on any handshake failure
                cachedUserData = null
                userDataStore.clear()
                result.state
            }
        }
    }

    private sealed interface HandshakeResult {
        val state: AccessTokenState

        data class Success(override val state: AccessTokenState) : HandshakeResult
        data class Failure(override val state: AccessTokenState) : HandshakeResult
    }

    private suspend fun executeHandshake(userData: UserData): HandshakeResult {
        // Without these collaborators no handshake is possible, so the caller is told the refresh
        // token is invalid.
        if (deviceKeyStorage == null || authRepository == null || messageSigner == null) {
            logger.w("Device key handshake not available, clearing session")
            return HandshakeResult.Failure(AccessTokenState.InvalidRefreshToken)
        }

        // Try to get device key
        val deviceKey = deviceKeyStorage.get() ?: run {
            logger.w("No device key found, clearing session")
            return HandshakeResult.Failure(AccessTokenState.NoSession)
        }

        // Only a stored weak mark refuses the handshake: without a strength store the expression
        // is null, which is not false, so the handshake goes ahead.
        if (deviceKeyStrengthStore?.isCurrentKeyStrong() == false) {
            logger.w("Weak device key; refusing handshake, clearing session for mnemonic re-login")
            return HandshakeResult.Failure(AccessTokenState.InvalidRefreshToken)
        }

        return performChallengeAndVerify(userData, deviceKey)
    }

    private suspend fun performChallengeAndVerify(
        userData: UserData,
        deviceKey: DeviceKey
    ): HandshakeResult {
        // Request challenge using device public key
        val challengeResult = authRepository!!.requestChallenge(deviceKey.keyPair.publicKey)

        if (challengeResult !is AuthResult.Success) {
            logger.e("Device key challenge request failed")
            return HandshakeResult.Failure(AccessTokenState.InvalidRefreshToken)
        }

        val challenge = challengeResult.data

        // Build and sign the auth message
        val authMessage = AuthMessageBuilder.buildAuthMessage(challenge.nonce, deviceKey.keyPair.publicKey)
        // Signs with the private seed of the same key pair whose public key requested the
        // challenge and is sent for verification.
        val signature = messageSigner!!.sign(authMessage, deviceKey.keyPair.privateSeed)

        // Verify signature to get new tokens
        val verifyResult = authRepository.verifySignature(signature, deviceKey.keyPair.publicKey)

        return if (verifyResult is AuthResult.Success) {
            logger.d("Device key handshake successful")
            val credentials = verifyResult.data
            // Both access and refresh tokens are replaced, since the old refresh token was
            // rejected.
            val newUserData = userData.withUpdatedTokens(
                accessToken = credentials.accessToken,
                refreshToken = credentials.refreshToken
            )
            cachedUserData = newUserData
            userDataStore.set(newUserData)

            HandshakeResult.Success(AccessTokenState.Refreshed(credentials.accessToken))
        } else {
            logger.e("Device key handshake failed")
            HandshakeResult.Failure(AccessTokenState.InvalidRefreshToken)
        }
    }

    companion object {
        private const val DEFAULT_REFRESH_LEEWAY_MILLIS = 5_000L
    }
}

/** Токен из состояния либо null, если его нет. */
fun AccessTokenState.tokenOrNull(): Token? = token
