/*
 * Signs in from a mnemonic word list, with the same signature as RegisterAccountUseCase.
 */
package com.dalvifen.core.domain.auth.usecase

import com.dalvifen.core.domain.auth.model.AuthCredentials
import com.dalvifen.core.domain.auth.model.AuthResult

interface LoginWithMnemonicUseCase {
    suspend operator fun invoke(mnemonic: List<String>): AuthResult<AuthCredentials>
}
