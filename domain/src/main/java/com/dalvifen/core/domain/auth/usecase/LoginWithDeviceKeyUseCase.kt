/*
 * Signs in with no arguments, so the device key has to come from the implementation.
 */
package com.dalvifen.core.domain.auth.usecase

import com.dalvifen.core.domain.auth.model.AuthCredentials
import com.dalvifen.core.domain.auth.model.AuthResult

interface LoginWithDeviceKeyUseCase {
    suspend operator fun invoke(): AuthResult<AuthCredentials>
}
