/*
 * Makes the two network calls of MFA enrollment over the authenticated HTTP client: one asks the
 * server for setup data for a profile, the other sends a code to confirm it. Each call passes the
 * raw response to ResponseHandler, logs any Failure it returns, and turns any thrown exception
 * other than cancellation into Failure(null, null), so callers get a NetworkResponse instead of
 * those exceptions.
 */
package com.dalvifen.core.data.mfa.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.mfa.model.MfaConfirmRequestDataModel
import com.dalvifen.core.data.mfa.model.MfaSetupResponseDataModel
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.ResponseHandler
import com.dalvifen.core.data.network.SuccessResponseDataModel
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import me.tatarka.inject.annotations.Inject

@Inject
class MfaRemoteDataSource(
    @AuthenticatedHttpClient private val httpClient: HttpClient,
    private val responseHandler: ResponseHandler,
) {
    private val logger = Logger.withTag("MfaRemoteDataSource")

    /**
     * profileId and profileName go out only as the query parameters "profileID" and "accountName";
     * no request body is set.
     */
    suspend fun setup(profileId: String, profileName: String): NetworkResponse<MfaSetupResponseDataModel> =
        try {
            val response = httpClient.post("auth/mfa/setup") {
                url {
                    parameters.append("profileID", profileId)
                    parameters.append("accountName", profileName)
                }
            }
            // also hands back the handled result unchanged and only adds a log line when it is a
            // Failure.
            responseHandler.handleResponse<MfaSetupResponseDataModel>(response).also { result ->
                if (result is NetworkResponse.Failure) {
                    logger.e("MFA setup failed for profile $profileId: status=${result.statusCode}, error=${result.errorCode}")
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of being
            // reported as a failed request.
            if (e is CancellationException) throw e
            logger.e("Failed to setup MFA for profile $profileId", e)
            // No response was handled here, so there is no status or error code to report.
            NetworkResponse.Failure(null, null)
        }

    suspend fun confirm(profileId: String, code: String): NetworkResponse<SuccessResponseDataModel> =
        try {
            val response = httpClient.post("auth/mfa/confirm") {
                url {
                    parameters.append("profileID", profileId)
                }
                // The code travels in a JSON body, while profileId stays in the query string.
                contentType(ContentType.Application.Json)
                setBody(MfaConfirmRequestDataModel(code = code))
            }
            responseHandler.handleResponse<SuccessResponseDataModel>(response).also { result ->
                if (result is NetworkResponse.Failure) {
                    logger.e("MFA confirm failed for profile $profileId: status=${result.statusCode}, error=${result.errorCode}")
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            logger.e("Failed to confirm MFA for profile $profileId", e)
            NetworkResponse.Failure(null, null)
        }
}
