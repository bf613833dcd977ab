/*
 * Sends four unauthenticated POST requests for registration, challenge request, signature
 * verification and account recovery, and wraps each outcome in a NetworkResponse. Every method
 * follows the same path: the injected client sends the request, ResponseHandler turns the response
 * into a typed result, and any exception other than cancellation is logged and becomes a Failure.
 * The class keeps no state between calls beyond its client, handler and logger.
 */
package com.dalvifen.core.data.auth.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.auth.model.AuthTokensDataModel
import com.dalvifen.core.data.auth.model.ChallengeResponseDataModel
import com.dalvifen.core.data.auth.model.LoginRequestDataModel
import com.dalvifen.core.data.auth.model.RegisterRequestDataModel
import com.dalvifen.core.data.auth.model.VerifyRequestDataModel
import com.dalvifen.core.data.di.UnauthenticatedHttpClient
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.ResponseHandler
import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import me.tatarka.inject.annotations.Inject
import java.util.concurrent.CancellationException

/**
 * Built by the injection framework, which supplies the client marked UnauthenticatedHttpClient, so
 * none of these calls send credentials of their own.
 */
@Inject
class AuthDataSource(
    @UnauthenticatedHttpClient private val httpClient: HttpClient,
    private val responseHandler: ResponseHandler
) {
    /**
     * One tagged logger is shared by all methods, so their errors show up under the same tag.
     */
    private val logger = Logger.withTag(TAG)

    /**
     * POST /users
     * Registra un usuario y retorna los tokens de autenticación.
     * No requiere autenticación previa.
     */
    suspend fun register(request: RegisterRequestDataModel): NetworkResponse<AuthTokensDataModel> =
        try {
            val response = httpClient.post("users") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            // ResponseHandler decides how the status and body become Success or Failure, so this
            // method only adds exception handling.
            responseHandler.handleResponse<AuthTokensDataModel>(response)
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine still stops. If it were caught
            // here, a cancelled caller would log an error and receive a Failure instead.
            if (e is CancellationException) throw e
            logger.e(e) { "Error registering user" }
            // Both arguments are null, so callers cannot tell a thrown error from any other
            // Failure by these fields.
            NetworkResponse.Failure(null, null)
        }

    /**
     * POST /auth/challenge?publicKey={publicKey}
     * Solicita un desafío para el proceso de autenticación.
     * No requiere autenticación previa.
     */
    suspend fun requestChallenge(publicKey: String): NetworkResponse<ChallengeResponseDataModel> =
        try {
            val response = httpClient.post("auth/challenge") {
                // The key is sent as a query parameter, which Ktor URL-encodes, with no body or
                // content type.
                parameter("publicKey", publicKey)
            }
            responseHandler.handleResponse<ChallengeResponseDataModel>(response)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            logger.e(e) { "Error requesting challenge" }
            NetworkResponse.Failure(null, null)
        }

    /**
     * POST /auth/verify
     * Verifica la firma y retorna los tokens de autenticación.
     * No requiere autenticación previa.
     */
    suspend fun verifySignature(request: VerifyRequestDataModel): NetworkResponse<AuthTokensDataModel> =
        try {
            val response = httpClient.post("auth/verify") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            responseHandler.handleResponse<AuthTokensDataModel>(response)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            logger.e(e) { "Error verifying signature" }
            NetworkResponse.Failure(null, null)
        }

    /**
     * POST /auth/recovery
     * Recupera la cuenta y retorna los tokens de autenticación.
     * No requiere autenticación previa.
     */
    suspend fun recoverAccount(request: LoginRequestDataModel): NetworkResponse<AuthTokensDataModel> =
        try {
            // Recovery takes the same LoginRequestDataModel body shape and returns the same token
            // model as register.
            val response = httpClient.post("auth/recovery") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            responseHandler.handleResponse<AuthTokensDataModel>(response)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            logger.e(e) { "Error recovering account" }
            NetworkResponse.Failure(null, null)
        }

    companion object {
        private const val TAG = "AuthDataSource"
    }
}
