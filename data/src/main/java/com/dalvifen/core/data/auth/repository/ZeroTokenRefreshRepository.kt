/*
 * Refreshes an access token through the data source and turns the network result into a
 * TokenRefreshResult. A success carries the mapped domain token, HTTP 400 or 401 marks the refresh
 * token invalid, and every other failure status is treated as transient.
 */
package com.dalvifen.core.data.auth.repository

import com.dalvifen.core.data.auth.datasource.TokenRefreshDataSource
import com.dalvifen.core.data.auth.model.toDomainToken
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.domain.auth.TokenRefreshRepository
import com.dalvifen.core.domain.auth.TokenRefreshResult

/** Implementation of [TokenRefreshRepository] */
class ZeroTokenRefreshRepository(private val dataSource: TokenRefreshDataSource) :
    TokenRefreshRepository {
    /**
     * Needed because each when branch returns on its own instead of the when being returned as one
     * expression.
     */
    @Suppress("ReturnCount")
    override suspend fun refreshAccessToken(refreshToken: String): TokenRefreshResult {
        val response = dataSource.refreshAccessToken(refreshToken)
        when (response) {
            is NetworkResponse.Success -> {
                return TokenRefreshResult.Success(response.body.toDomainToken())
            }

            is NetworkResponse.Failure -> {
                // For example, a 503 gives Transient, not InvalidRefreshToken.
                return when (response.statusCode) {
                    ERROR_BAD_REQUEST, ERROR_UNAUTHORIZED -> TokenRefreshResult.Failure.InvalidRefreshToken
                    else -> TokenRefreshResult.Failure.Transient
                }
            }
        }
    }

    private companion object {
        const val ERROR_BAD_REQUEST = 400
        const val ERROR_UNAUTHORIZED = 401
    }
}
