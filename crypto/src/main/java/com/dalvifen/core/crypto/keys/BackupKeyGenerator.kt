/*
 * Turns a mnemonic word list into an X25519 key pair for backups.
 */
package com.dalvifen.core.crypto.keys

interface BackupKeyGenerator {
    fun deriveFromMnemonic(mnemonic: List<String>): X25519KeyPair
}
