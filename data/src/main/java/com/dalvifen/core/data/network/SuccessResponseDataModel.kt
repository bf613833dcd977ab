/*
 * Models a JSON body holding a single "success" flag.
 */
package com.dalvifen.core.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SuccessResponseDataModel(
    @SerialName("success")
    val success: Boolean
)
