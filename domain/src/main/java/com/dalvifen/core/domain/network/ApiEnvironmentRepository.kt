/*
 * Holds the current API environment as observable state, and setting it reports success as a
 * Boolean.
 */
package com.dalvifen.core.domain.network

import kotlinx.coroutines.flow.StateFlow

interface ApiEnvironmentRepository {
    val environment: StateFlow<ApiEnvironment>
    suspend fun setEnvironment(environment: ApiEnvironment): Boolean
}
