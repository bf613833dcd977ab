/*
 * Builds Ktor OkHttp clients that send JSON to the provider's base URL, one without credentials
 * and one that adds a bearer token to each request. The authenticated client's HttpSend
 * interceptor uses a request attribute to tell a first send from a retry. On a first send it asks
 * the refresh manager for a token. On a 401 it forces a refresh, swaps the header, marks the
 * attribute and executes once more. Only the unauthenticated client installs HttpTimeout.
 */
package com.dalvifen.core.data.network

import com.dalvifen.core.data.auth.TokenRefreshManager
import com.dalvifen.core.data.auth.tokenOrNull
import com.dalvifen.core.domain.network.ApiUrlProvider
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.Json

object HttpClientFactory {
    fun createUnauthenticatedClient(
        urlProvider: ApiUrlProvider,
        json: Json = createJson(),
        isDebugBuild: Boolean = false
    ): HttpClient {
        return HttpClient(OkHttp) {
            installDebugNetworkMonitor(isDebugBuild)
            install(HttpTimeout)
            install(ContentNegotiation) {
                json(json)
            }
            defaultRequest {
                url(urlProvider.baseUrl)
                contentType(ContentType.Application.Json)
            }
        }
    }

    fun createAuthenticatedClient(
        urlProvider: ApiUrlProvider,
        tokenRefreshManager: TokenRefreshManager,
        json: Json = createJson(),
        isDebugBuild: Boolean = false
    ): HttpClient {
        val client = HttpClient(OkHttp) {
            installDebugNetworkMonitor(isDebugBuild)
            install(ContentNegotiation) {
                json(json)
            }
            install(HttpSend) {
                // This allows the original send plus the one retry made by the interceptor below;
                // a further execute would go past this limit.
                maxSendCount = 2
            }
            defaultRequest {
                url(urlProvider.baseUrl)
                contentType(ContentType.Application.Json)
            }
        }

        // Attaches the access token and retries once with a force-refreshed token on 401.
        client.plugin(HttpSend).intercept { originalRequest ->
            val hasRetried = originalRequest.attributes.getOrNull(RefreshAttemptKey) ?: false
            // Once the attribute is set, the header already on the request is kept, and the
            // manager is not asked again.
            if (!hasRetried) {
                val accessToken = tokenRefreshManager.ensureValidAccessToken().tokenOrNull()
                applyAuthorizationHeader(originalRequest, accessToken?.value)
            }

            val originalCall = execute(originalRequest)

            // Any status other than 401, or a 401 on a request already marked as retried, goes
            // back to the caller unchanged.
            if (originalCall.response.status != HttpStatusCode.Unauthorized || hasRetried) {
                return@intercept originalCall
            }

            val refreshedToken = tokenRefreshManager.ensureValidAccessToken(true).tokenOrNull()?.value

            // If the forced refresh yields no token, the caller gets the original 401 call.
            if (refreshedToken == null) {
                return@intercept originalCall
            }

            applyAuthorizationHeader(originalRequest, refreshedToken)
            // This marks the request so that a later pass through this interceptor skips both the
            // token lookup and the retry.
            originalRequest.attributes.put(RefreshAttemptKey, true)
            execute(originalRequest)
        }

        return client
    }

    private fun applyAuthorizationHeader(
        request: HttpRequestBuilder,
        token: String?
    ) {
        // A null or empty token removes any earlier header so that a stale one is not resent; the
        // token "abc" gives the header "Bearer abc".
        if (token.isNullOrEmpty()) {
            request.headers.remove(HttpHeaders.Authorization)
        } else {
            request.headers[HttpHeaders.Authorization] = "Bearer $token"
        }
    }

    private val RefreshAttemptKey = AttributeKey<Boolean>("refresh_attempt")
}

/** The Json that the clients, the response handler and the stored files share. */
fun createJson(): Json = Json {
    // Unknown response fields are skipped, and a null or unknown enum value for a non-null field
    // that has a default takes that default.
    ignoreUnknownKeys = true
    coerceInputValues = true
    // Properties equal to their defaults are still written out.
    encodeDefaults = true
}
