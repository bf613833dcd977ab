/*
 * Adds the Inspektify traffic inspector to a Ktor client config, but only for debug builds.
 */
package com.dalvifen.core.data.network

import io.ktor.client.HttpClientConfig
import sp.bvantur.inspektify.ktor.InspektifyKtor

internal fun HttpClientConfig<*>.installDebugNetworkMonitor(
    isDebugBuild: Boolean,
) {
    // Release builds return before anything is installed, so no traffic is captured.
    if (!isDebugBuild) return

    install(InspektifyKtor) {
        // Credentials and secret body fields are redacted from captured traffic.
        redactHeaders = listOf("Authorization")
        redactBodyProperties = listOf(
            "accessToken",
            "refreshToken",
            "value",
            "mfaCode",
            "requestedData",
            "password",
            "token",
            "code",
        )

        shortcutEnabled = false
    }
}
