/*
 * Chooses the API base URL on each read of baseUrl. Release builds always get the production URL,
 * while debug builds follow the repository's current environment.
 */
package com.dalvifen.core.data.network

import com.dalvifen.core.common.app.AppInfo
import com.dalvifen.core.domain.network.ApiEnvironment
import com.dalvifen.core.domain.network.ApiEnvironmentRepository
import com.dalvifen.core.domain.network.ApiUrlProvider

class ZeroApiUrlProvider(
    private val appInfo: AppInfo,
    private val environmentRepository: ApiEnvironmentRepository,
) : ApiUrlProvider {
    override val baseUrl: String
        get() = when {
            !appInfo.isDebugBuild -> PRODUCTION_API_BASE_URL
            environmentRepository.environment.value == ApiEnvironment.LOCAL -> LOCAL_API_BASE_URL
            environmentRepository.environment.value == ApiEnvironment.STAGING -> STAGING_API_BASE_URL
            else -> PRODUCTION_API_BASE_URL
        }

    private companion object {
        const val PRODUCTION_API_BASE_URL = "https://v1.service.example/"
        const val STAGING_API_BASE_URL = "https://staging-v1.service.example/"
        const val LOCAL_API_BASE_URL = "http://127.0.0.1:13000/"
    }
}
