/*
 * Holds a versioned, serializable backup made of a sealed key and encrypted snapshot bytes, with
 * equality and hashing that treat the byte array by its contents.
 */
package com.dalvifen.core.data.backup.model

import com.dalvifen.core.crypto.encryption.SealedKey
import kotlinx.serialization.Serializable

@Serializable
data class ZeroEncryptedBackup(
    val version: Int = CURRENT_VERSION,
    val sealedKey: SealedKey,
    val encryptedSnapshot: ByteArray
) {
    // The snapshot bytes are compared and hashed by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZeroEncryptedBackup) return false
        return version == other.version &&
            sealedKey == other.sealedKey &&
            encryptedSnapshot.contentEquals(other.encryptedSnapshot)
    }

    override fun hashCode(): Int {
        var result = version
        result = 31 * result + sealedKey.hashCode()
        // Folds the fields with the usual 31 multiplier, so two backups that are equal under
        // equals always produce the same hash code.
        result = 31 * result + encryptedSnapshot.contentHashCode()
        return result
    }

    companion object {
        /**
         * This is the default for version when a backup is built without one.
         */
        const val CURRENT_VERSION = 1
    }
}
