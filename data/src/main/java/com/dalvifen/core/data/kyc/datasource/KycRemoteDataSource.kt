/*
 * Starts an identity-verification session by posting a workflow id, plus a callback URL when one
 * is available, to the authenticated backend, then turns the HTTP result into a NetworkResponse.
 * createSession checks configuration, builds the JSON body, sends it with the profile id as a
 * query parameter, reads the body once as text and picks a parser by status. Decoding problems in
 * either parser come back as Failure values rather than thrown exceptions.
 */
package com.dalvifen.core.data.kyc.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.kyc.config.DiditCallbackUrlProvider
import com.dalvifen.core.data.kyc.config.DiditWorkflowIdProvider
import com.dalvifen.core.data.kyc.model.DiditSessionResponseDataModel
import com.dalvifen.core.data.network.ApiErrorResponseDataModel
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.ResponseHandler
import io.ktor.client.HttpClient
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.tatarka.inject.annotations.Inject

@Inject
class KycRemoteDataSource(
    @AuthenticatedHttpClient private val httpClient: HttpClient,
    private val diditWorkflowIdProvider: DiditWorkflowIdProvider,
    private val diditCallbackUrlProvider: DiditCallbackUrlProvider,
    private val responseHandler: ResponseHandler
) {
    private val logger = Logger.withTag("KycRemoteDataSource")

    suspend fun createSession(
        profileId: String
    ): NetworkResponse<DiditSessionResponseDataModel> {
        val workflowId = diditWorkflowIdProvider.getWorkflowId()
        // A null or blank workflow id fails before any network call and carries no status code, so
        // a configuration gap can be told apart from a server error.
        if (workflowId.isNullOrBlank()) {
            return NetworkResponse.Failure(statusCode = null, errorCode = "missing_didit_workflow_id")
        }

        val callbackUrl = diditCallbackUrlProvider.getCallbackUrl(profileId)
        val requestBody = buildJsonObject {
            put("workflow_id", workflowId)
            // When there is no URL the callback key is left out of the body, not sent as null.
            if (callbackUrl != null) {
                put("callback", callbackUrl)
            }
        }

        val response = httpClient.preparePost("users/didit/sessions") {
            url { parameters.append("profileID", profileId) }
            contentType(ContentType.Application.Json)
            setBody(requestBody)
        }.execute()

        val responseText = response.bodyAsText()

        // Both parsers work from the same string read once above.
        return if (response.status.isSuccess()) {
            parseSuccessResponse(responseText)
        } else {
            parseFailureResponse(responseText, response.status.value)
        }
    }

    private fun parseSuccessResponse(responseText: String): NetworkResponse<DiditSessionResponseDataModel> {
        // A successful but empty body yields a default model rather than a decoding error.
        if (responseText.isBlank()) return NetworkResponse.Success(DiditSessionResponseDataModel())

        // A success body that cannot be parsed becomes a Failure with neither status nor code.
        return runCatching {
            parseDiditSessionResponse(responseHandler.json, responseText)
        }.fold(
            onSuccess = { NetworkResponse.Success(it) },
            onFailure = { NetworkResponse.Failure(statusCode = null, errorCode = null) }
        )
    }

    private fun parseFailureResponse(responseText: String, statusCode: Int): NetworkResponse.Failure {
        val errorResponse = runCatching<ApiErrorResponseDataModel> {
            responseHandler.json.decodeFromString(responseText)
        }.getOrNull()

        // errorCode prefers the decoded error model's message; if the body does not decode, any
        // non-blank raw text such as a plain "Bad Gateway" page is used, and a blank body leaves
        // it null.
        val failure = NetworkResponse.Failure(
            statusCode = statusCode,
            errorCode = errorResponse?.message ?: responseText.takeIf { it.isNotBlank() },
            devError = errorResponse?.devError
        )
        // devError is kept on the failure but left out of the log line.
        logger.e { "KYC request failed: status=${failure.statusCode}, error=${failure.errorCode}" }
        return failure
    }
}
