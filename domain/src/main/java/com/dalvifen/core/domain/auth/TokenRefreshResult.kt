package com.dalvifen.core.domain.auth

import com.dalvifen.core.domain.network.model.Token

sealed interface TokenRefreshResult {

   data class Success(val token: Token) : TokenRefreshResult

   /**
    * Callers can tell a rejected refresh token apart from failures that may be worth retrying.
    */
   sealed interface Failure : TokenRefreshResult {
      /** The refresh token was rejected. */
      data object InvalidRefreshToken : Failure

      /** Any other failure. */
      data object Transient : Failure
   }
}
