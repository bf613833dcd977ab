/*
 * Turns a Ktor HttpResponse into a NetworkResponse by reading the body once as text and decoding
 * it with the injected Json instance. Successful statuses decode into T. Other statuses become a
 * Failure that carries the status code and any server error details.
 */
package com.dalvifen.core.data.network

import co.touchlab.kermit.Logger
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

class ResponseHandler(
    val json: Json
) {
    /**
     * Inline and reified so T is known at runtime for both the decoding and the Unit check.
     */
    suspend inline fun <reified T> handleResponse(response: HttpResponse): NetworkResponse<T> {
        return try {
            val responseText = response.bodyAsText()
            if (response.status.isSuccess()) {
                if (responseText.isEmpty() || responseText.isBlank()) {
                    // An empty body is a success only where no body is expected (Unit); elsewhere
                    // it is a failure that keeps the status.
                    if (Unit is T) NetworkResponse.Success(Unit as T)
                    else NetworkResponse.Failure(response.status.value, null)
                } else {
                    NetworkResponse.Success(json.decodeFromString<T>(responseText))
                }
            } else {
                val errorResponse =
                    runCatching { json.decodeFromString<ApiErrorResponseDataModel>(responseText) }.getOrNull()
                // When the error body is not JSON, such as a plain "Not found", errorCode falls
                // back to that raw text; a blank body leaves it null.
                val failure = NetworkResponse.Failure(
                    statusCode = response.status.value,
                    errorCode = errorResponse?.message ?: responseText.takeIf { it.isNotBlank() },
                    devError = errorResponse?.devError,
                )
                Logger.e { "HTTP request failed: status=${failure.statusCode}, error=${failure.errorCode}" }
                failure
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a Failure.
            throw e
        } catch (e: Exception) {
            Logger.e("Error handling response.", e)
            // Other exceptions, such as a success body that fails to decode as T, give a Failure
            // with no status code.
            NetworkResponse.Failure(null, null)
        }
    }
}
