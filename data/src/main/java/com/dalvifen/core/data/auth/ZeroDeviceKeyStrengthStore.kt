/*
 * Persists a single flag, kept in a ProtoStore of DeviceKeyStrengthPayload, that says whether the
 * current device key is strong. Both writes and reads log storage errors and swallow them, while
 * coroutine cancellation is rethrown.
 */
package com.dalvifen.core.data.auth

import co.touchlab.kermit.Logger

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.crypto.storage.DeviceKeyStrengthStore
import com.dalvifen.core.data.store.ProtoStore

import java.util.concurrent.CancellationException

import me.tatarka.inject.annotations.Inject

import software.amazon.lastmile.kotlin.inject.anvil.ContributesBinding
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/** Персистентное хранение признака надёжности текущего ключа устройства. */
@ContributesBinding(scope = AppScope::class)
@SingleIn(AppScope::class)
@Inject
class ZeroDeviceKeyStrengthStore(
    private val store: ProtoStore<DeviceKeyStrengthPayload>,
) : DeviceKeyStrengthStore {
    private val logger = Logger.withTag("ZeroDeviceKeyStrengthStore")

    override suspend fun markCurrentKeyAsStrong() {
        try {
            // Changes only the flag and copies the rest of the payload; a failed write is only
            // logged and is not reported to the caller.
            store.updateAfterInitialized { it.copy(currentKeyStrong = true) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Failed to mark device key as strong" }
        }
    }

    /**
     * Any read error yields false, so TokenRefreshManager treats the key as weak and refuses the
     * device-key handshake.
     */
    override suspend fun isCurrentKeyStrong(): Boolean = try {
        store.currentValue().currentKeyStrong
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger.e(e) { "Failed to read device key strength; treating as weak" }
        false
    }
}
