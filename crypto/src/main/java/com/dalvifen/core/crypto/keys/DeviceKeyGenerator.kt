/*
 * Creates a fresh device identity with signing and encryption key pairs.
 */
package com.dalvifen.core.crypto.keys

interface DeviceKeyGenerator {
    fun generate(): DeviceKey
}
