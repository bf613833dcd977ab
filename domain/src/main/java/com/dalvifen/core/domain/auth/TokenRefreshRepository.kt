package com.dalvifen.core.domain.auth

/**
 * Domain contract for refreshing an access token with a refresh token.
 */
interface TokenRefreshRepository {

   /**
    * Outcomes are reported as a result value rather than a thrown exception.
    */
   suspend fun refreshAccessToken(refreshToken: String): TokenRefreshResult
}
