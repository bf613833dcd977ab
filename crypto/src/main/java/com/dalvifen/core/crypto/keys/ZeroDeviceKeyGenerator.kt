/*
 * Builds a new DeviceKey from fresh random material. A 32-byte seed expands into the Ed25519
 * signing key, and a separate 32-byte value serves directly as the X25519 private key. A random
 * UUID, a device name and the current time complete the identity. Each call yields unrelated keys,
 * and the class keeps no state between calls.
 */
package com.dalvifen.core.crypto.keys

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.crypto.device.getUniqueDeviceName
import com.dalvifen.core.crypto.random.secureRandomBytes

import io.github.andreypfau.curve25519.ed25519.Ed25519
import io.github.andreypfau.curve25519.ed25519.Ed25519PrivateKey
import io.github.andreypfau.curve25519.ed25519.Ed25519PublicKey
import io.github.andreypfau.curve25519.x25519.X25519

import kotlin.time.Clock
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

import me.tatarka.inject.annotations.Inject

import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@Inject
@SingleIn(AppScope::class)
class ZeroDeviceKeyGenerator : DeviceKeyGenerator {
    @OptIn(ExperimentalUuidApi::class)
    override fun generate(): DeviceKey {
        val signingKeySeed = secureRandomBytes(KEY_SIZE)
        // The result keeps this seed rather than the expanded private key.
        val signingPrivateKey: Ed25519PrivateKey = Ed25519.keyFromSeed(signingKeySeed)
        val signingPublicKey: Ed25519PublicKey = signingPrivateKey.publicKey()
        // Drawn independently of the signing seed, so the two pairs share no secret.
        val encryptionPrivateKey = secureRandomBytes(KEY_SIZE)
        val encryptionPublicKey = X25519.x25519(encryptionPrivateKey)
        return DeviceKey(
            keyPair = Ed25519KeyPair(
                publicKey = signingPublicKey.toByteArray(),
                privateSeed = signingKeySeed,
            ),
            encryptionKeyPair = X25519KeyPair(
                publicKey = encryptionPublicKey,
                privateKey = encryptionPrivateKey,
            ),
            deviceId = Uuid.random().toString(),
            deviceName = getUniqueDeviceName(),
            createdAt = Clock.System.now(),
        )
    }

    companion object {
        /**
         * Byte length used for both the Ed25519 seed and the X25519 private key.
         */
        private const val KEY_SIZE = 32
    }
}
