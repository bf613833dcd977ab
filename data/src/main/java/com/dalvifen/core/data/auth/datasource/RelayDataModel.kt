/*
 * Holds one string payload that kotlinx.serialization can encode and decode as an object with a
 * single data field.
 */
package com.dalvifen.core.data.auth.datasource

import kotlinx.serialization.Serializable

@Serializable
data class RelayDataModel(val data: String)
