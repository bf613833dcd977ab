/*
 * Holds the result of a network call: either a typed body, or a failure with optional status and
 * error codes.
 */
package com.dalvifen.core.data.network

sealed interface NetworkResponse<out T> {
    data class Success<out T>(
        val body: T
    ) : NetworkResponse<T>

    data class Failure(
        val statusCode: Int?,
        val errorCode: String?,
        val devError: String? = null
    ) : NetworkResponse<Nothing>
}
