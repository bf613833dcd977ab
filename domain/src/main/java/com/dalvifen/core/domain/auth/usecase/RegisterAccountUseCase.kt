/*
 * Creates an account from a mnemonic word list and returns credentials wrapped in AuthResult.
 */
package com.dalvifen.core.domain.auth.usecase

import com.dalvifen.core.domain.auth.model.AuthCredentials
import com.dalvifen.core.domain.auth.model.AuthResult

interface RegisterAccountUseCase {
    suspend operator fun invoke(mnemonic: List<String>): AuthResult<AuthCredentials>
}
