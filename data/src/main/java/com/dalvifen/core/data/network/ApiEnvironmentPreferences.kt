/*
 * Serializable preference record of which API environment is selected.
 */
package com.dalvifen.core.data.network

import com.dalvifen.core.domain.network.ApiEnvironment
import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvironmentPreferences(
    val environment: ApiEnvironment = ApiEnvironment.PRODUCTION,
)
