package com.dalvifen.core.crypto.keys

import kotlin.time.Instant

/**
 * A device's cryptographic identity, comprising two key pairs:
 * - [keyPair]: Ed25519 key pair for signing (authentication).
 * - [encryptionKeyPair]: X25519 key pair for Diffie-Hellman key agreement (E2E encryption).
 */
data class DeviceKey(
    val keyPair: Ed25519KeyPair,
    val encryptionKeyPair: X25519KeyPair,
    val deviceId: String,
    val deviceName: String,
    val createdAt: Instant,
)
