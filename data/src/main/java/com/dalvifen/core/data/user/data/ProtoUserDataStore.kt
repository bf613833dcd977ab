/*
 * Keeps the signed-in session: account and active profile ids persist in a ProtoStore payload,
 * while access and refresh tokens are JSON-encoded into AuthTokenStorage, and the combined result
 * is published as a StateFlow of UserDataState. Startup, set and clear each launch a coroutine on
 * the given scope and run under one mutex, so they apply one at a time but give callers no
 * completion signal. Until startup has read and resolved the payload, the state stays Undefined.
 * Resolving can move tokens from the plain payload into secure storage, or wipe the session when
 * ids, tokens or device key strength fail the checks.
 */
package com.dalvifen.core.data.user.data

import co.touchlab.kermit.Logger
import com.dalvifen.core.crypto.storage.AuthTokenStorage
import com.dalvifen.core.crypto.storage.DeviceKeyStorage
import com.dalvifen.core.crypto.storage.DeviceKeyStrengthStore
import com.dalvifen.core.data.network.toDataModel
import com.dalvifen.core.data.network.toDomainModel
import com.dalvifen.core.data.store.ProtoStore
import com.dalvifen.core.domain.user.data.UserData
import com.dalvifen.core.domain.user.data.UserDataState
import com.dalvifen.core.domain.user.data.UserDataStore
import com.dalvifen.core.domain.user.data.getActiveProfileId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * When either device key dependency is null, the weak-key check is skipped and sessions restore
 * normally.
 */
class ProtoUserDataStore(
    private val store: ProtoStore<UserDataPayload>,
    private val authTokenStorage: AuthTokenStorage,
    private val json: Json,
    private val scope: CoroutineScope,
    private val deviceKeyStorage: DeviceKeyStorage? = null,
    private val deviceKeyStrengthStore: DeviceKeyStrengthStore? = null,
) : UserDataStore {
    private val logger = Logger.withTag("ProtoUserDataStore")
    private val operationMutex = Mutex()

    /**
     * Undefined lets observers tell "not loaded yet" apart from Empty, which means no session.
     */
    private val _userData = MutableStateFlow<UserDataState>(UserDataState.Undefined)
    override val userData: StateFlow<UserDataState> = _userData.asStateFlow()

    init {
        scope.launch {
            operationMutex.withLock {
                initialize()
            }
        }
    }

    /**
     * Reads the current snapshot without waiting for startup, so it returns null while the state
     * is Undefined or Empty.
     */
    override fun getUserData(): UserData? =
        (userData.value as? UserDataState.Present)?.userData

    /**
     * The write happens later on the scope, so a getUserData call right after this may still see
     * the previous value.
     */
    override fun set(userData: UserData) {
        scope.launch {
            operationMutex.withLock {
                setUserData(userData)
            }
        }
    }

    override fun clear() {
        scope.launch {
            operationMutex.withLock {
                clearSession()
            }
        }
    }

    /**
     * Tokens are written before the ids; if secure storage refuses them, the whole session is
     * cleared so ids are never kept without tokens.
     */
    private suspend fun setUserData(userData: UserData) {
        val tokenPayload = userData.toSecureAuthTokensPayload()
        val stored = authTokenStorage.store(json.encodeToString(tokenPayload))
        if (!stored) {
            clearSession()
            return
        }

        store.update {
            UserDataPayload(
                id = userData.accountId,
                activeProfileId = userData.getActiveProfileId(),
            )
        }
        _userData.value = UserDataState.Present(userData)
    }

    private suspend fun initialize() {
        try {
            store.awaitInitialized()
            _userData.value = resolveState(store.currentValue())
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            logger.e(error) { "Failed to initialize user data store" }
            clearSession()
        }
    }

    /**
     * Example: id "a", no secure tokens, legacy tokens in the payload that store successfully, and
     * activeProfileId null gives Present(AccountOnly). Any id of null gives Empty.
     */
    private suspend fun resolveState(payload: UserDataPayload): UserDataState {
        val accountId = payload.id
        // Runs before the id check, so undecodable stored tokens are deleted even when no account
        // is saved.
        val securePayload = loadSecureTokens()

        when {
            accountId == null -> {
                clearSession()
                return UserDataState.Empty
            }
            else -> {
                val tokenPayload = securePayload ?: migrateLegacyTokens(payload)
                if (tokenPayload == null) {
                    clearSession()
                    return UserDataState.Empty
                }

                // A weak device key forces a mnemonic re-login: wipe the tokens
                // instead of restoring the session.
                if (requiresMnemonicReloginForWeakDeviceKey()) {
                    logger.w { "Weak device key on session restore; clearing tokens for mnemonic re-login" }
                    clearSession()
                    return UserDataState.Empty
                }

                // Keep only the ids in the plain payload, dropping legacy tokens.
                store.update {
                    UserDataPayload(
                        id = payload.id,
                        activeProfileId = payload.activeProfileId,
                    )
                }

                val activeProfileId = payload.activeProfileId
                val userData = if (activeProfileId != null) {
                    UserData.AccountWithProfile(
                        accountId = accountId,
                        activeProfileId = activeProfileId,
                        accessToken = tokenPayload.accessToken.toDomainModel(),
                        refreshToken = tokenPayload.refreshToken.toDomainModel(),
                    )
                } else {
                    UserData.AccountOnly(
                        accountId = accountId,
                        accessToken = tokenPayload.accessToken.toDomainModel(),
                        refreshToken = tokenPayload.refreshToken.toDomainModel(),
                    )
                }

                return UserDataState.Present(userData)
            }
        }
    }

    /**
     * Returns true only when both stores were supplied, a device key exists and that key is not
     * reported strong.
     */
    private suspend fun requiresMnemonicReloginForWeakDeviceKey(): Boolean {
        val keyStorage = deviceKeyStorage ?: return false
        val strengthStore = deviceKeyStrengthStore ?: return false
        if (!keyStorage.hasKey()) return false
        return !strengthStore.isCurrentKeyStrong()
    }

    private suspend fun migrateLegacyTokens(payload: UserDataPayload): SecureAuthTokensPayload? {
        val accessToken = payload.accessToken ?: return null
        val refreshToken = payload.refreshToken ?: return null
        val securePayload = SecureAuthTokensPayload(
            accessToken = accessToken,
            refreshToken = refreshToken,
        )
        val migrated = authTokenStorage.store(json.encodeToString(securePayload))
        // Returns null when the secure write fails, which makes resolveState clear the session.
        return securePayload.takeIf { migrated }
    }

    private suspend fun loadSecureTokens(): SecureAuthTokensPayload? {
        val serializedTokens = authTokenStorage.get() ?: return null
        // Undecodable data is deleted so the next start does not fail on it again; the null result
        // lets the caller fall back to legacy migration.
        return try {
            json.decodeFromString<SecureAuthTokensPayload>(serializedTokens)
        } catch (error: SerializationException) {
            logger.e(error) { "Failed to decode stored auth tokens" }
            authTokenStorage.delete()
            null
        } catch (error: IllegalArgumentException) {
            logger.e(error) { "Failed to decode stored auth tokens" }
            authTokenStorage.delete()
            null
        }
    }

    /**
     * Deletes tokens, then resets the payload to its defaults, then publishes Empty; the state
     * changes only after both stores are reset.
     */
    private suspend fun clearSession() {
        authTokenStorage.delete()
        store.update { UserDataPayload() }
        _userData.value = UserDataState.Empty
    }

    /**
     * Maps domain tokens to their data models so they can be JSON-encoded for AuthTokenStorage.
     */
    private fun UserData.toSecureAuthTokensPayload(): SecureAuthTokensPayload =
        SecureAuthTokensPayload(
            accessToken = accessToken.toDataModel(),
            refreshToken = refreshToken.toDataModel(),
        )
}
