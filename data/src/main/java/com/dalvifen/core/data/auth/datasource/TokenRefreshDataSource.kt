package com.dalvifen.core.data.auth.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.auth.model.RefreshAccessTokenDataModel
import com.dalvifen.core.data.network.ApiErrorResponseDataModel
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.ResponseHandler
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Exchanges a refresh token for a new access token by calling the HTTP client directly.
 */
class TokenRefreshDataSource(
    private val httpClient: HttpClient,
    private val responseHandler: ResponseHandler,
) {
    suspend fun refreshAccessToken(
        refreshToken: String,
    ): NetworkResponse<RefreshAccessTokenDataModel> {
        // The call itself is guarded too, so a transport error becomes a Failure without a status
        // code instead of reaching the caller.
        return try {
            val response = httpClient.post("tokens/refresh") {
                // The refresh token, not the access token, goes in the bearer header for this call.
                header("Authorization", "Bearer $refreshToken")
            }
            val responseText = response.bodyAsText()
            if (response.status.isSuccess()) {
                if (responseText.isNotBlank()) {
                    NetworkResponse.Success(
                        responseHandler.json.decodeFromString(
                            RefreshAccessTokenDataModel.serializer(), responseText
                        )
                    )
                } else {
                    // An empty success body carries no token: a failure that keeps the status.
                    NetworkResponse.Failure(statusCode = response.status.value, errorCode = null)
                }
            } else {
                // Error bodies need not be JSON. When decoding fails, the raw text becomes the
                // error code, and blank text becomes null.
                val errorData = runCatching {
                    responseHandler.json.decodeFromString<ApiErrorResponseDataModel>(responseText)
                }.getOrNull()
                NetworkResponse.Failure(
                    statusCode = response.status.value,
                    errorCode = errorData?.message ?: responseText.takeIf { it.isNotBlank() },
                    devError = errorData?.devError,
                ).also {
                    Logger.e("HTTP request failed: status=${it.statusCode}, error=${it.errorCode}")
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into a Failure result.
            throw e
        } catch (e: Exception) {
            Logger.e("Error handling response.", e)
            // A null status code marks a failure that came from sending the request or handling the
            // response rather than from an HTTP status.
            NetworkResponse.Failure(statusCode = null, errorCode = null)
        }
    }
}
