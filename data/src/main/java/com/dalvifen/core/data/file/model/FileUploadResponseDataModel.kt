/*
 * Holds the "url" field decoded from a JSON file upload response.
 */
package com.dalvifen.core.data.file.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FileUploadResponseDataModel(
    @SerialName("url")
    val url: String,
)
