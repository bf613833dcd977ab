/*
 * Models an API error body; fields missing from the JSON decode as null.
 */
package com.dalvifen.core.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponseDataModel(
    @SerialName("error")
    val error: String? = null,
    @SerialName("devError")
    val devError: String? = null,
) {
    /**
     * Reads only error, so devError never surfaces here.
     */
    val message: String?
        get() = error
}
