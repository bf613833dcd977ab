/*
 * Produces a mnemonic as a list of words, synchronously and with no arguments.
 */
package com.dalvifen.core.domain.auth.usecase

interface GenerateMnemonicUseCase {
    operator fun invoke(): List<String>
}
