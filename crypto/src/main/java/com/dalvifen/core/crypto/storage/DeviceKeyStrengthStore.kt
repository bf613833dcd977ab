package com.dalvifen.core.crypto.storage

/**
 * Tracks whether the current device key has been marked as strong.
 */
interface DeviceKeyStrengthStore {
    /**
     * Applies to the current device key only.
     */
    suspend fun markCurrentKeyAsStrong()
    suspend fun isCurrentKeyStrong(): Boolean
}
