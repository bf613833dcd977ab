/*
 * Derives a backup X25519 key pair from a mnemonic without randomness, so equal seeds from the
 * mnemonic always give the same pair.
 */
package com.dalvifen.core.crypto.keys

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.crypto.hash.zeroSha256
import com.dalvifen.core.crypto.mnemonic.MnemonicGenerator

import io.github.andreypfau.curve25519.x25519.X25519

import me.tatarka.inject.annotations.Inject

import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@Inject
@SingleIn(AppScope::class)
class ZeroBackupKeyGenerator(
    private val mnemonicGenerator: MnemonicGenerator,
) : BackupKeyGenerator {
    override fun deriveFromMnemonic(mnemonic: List<String>): X25519KeyPair {
        val seed = mnemonicGenerator.toSeed(mnemonic)
        // SHA-256 over the seed followed by the context bytes yields the 32-byte private key that
        // X25519 takes.
        val privateKey = zeroSha256(seed + CONTEXT)
        val publicKey = X25519.x25519(privateKey)
        return X25519KeyPair(publicKey, privateKey)
    }

    private companion object {
        private val CONTEXT = "dalvifen-backup-x25519-v1".encodeToByteArray()
    }
}
