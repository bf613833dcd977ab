/*
 * Talks to the authenticated HTTP backend to list a profile's apps, read one app's data request
 * details, and approve a data request. Both fetch methods return the decoded body, or null on a
 * non-success status or any non-cancellation exception. Approval builds one request body and posts
 * it. The response is mapped in order: the success flag, then known reason strings, then status
 * codes, then keywords in the message. A reason of expired sends the same body once more after
 * expiredRetryDelay. Every error path reads the body once as text and decodes it leniently into
 * one of two JSON shapes.
 */
package com.dalvifen.core.data.app.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.common.validation.sanitizeForTransmission
import com.dalvifen.core.crypto.storage.DeviceKeyStorage
import com.dalvifen.core.data.app.datasource.ApprovalDataSourceResult.Error
import com.dalvifen.core.data.app.model.AppDataApprovalErrorResponseDataModel
import com.dalvifen.core.data.app.model.AppDataApprovalRequestDataModel
import com.dalvifen.core.data.app.model.AppDataRequestInfoDataModel
import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.network.ApiErrorResponseDataModel
import com.dalvifen.core.data.network.SuccessResponseDataModel
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import me.tatarka.inject.annotations.Inject

/**
 * expiredRetryDelay is the only delay here and applies only between the two approval posts; if it
 * is not passed, it is one second.
 */
@Inject
class AppRemoteDataSource(
    @AuthenticatedHttpClient private val httpClient: HttpClient,
    private val deviceKeyStorage: DeviceKeyStorage,
    private val expiredRetryDelay: Duration = RETRY_DELAY,
) {
    /**
     * Sends GET apps?profileID=<profileId>. Null means the call failed; an empty JSON array still
     * decodes to an empty list, so callers can tell the two apart.
     */
    suspend fun fetchApps(profileId: String): List<AppDataRequestInfoDataModel>? {
        try {
            val response = httpClient.get(urlString = APPS_ENDPOINT) {
                url {
                    parameters.append(name = "profileID", value = profileId)
                }
            }

            // Error details are read here only for the log line; the caller only ever sees null.
            if (!response.status.isSuccess()) {
                val errorDetails = response.readServerErrorDetails()
                Logger.e(tag = TAG, throwable = null) {
                    "Failed to fetch apps: status=${response.status}, message=${errorDetails.message}"
                }
                return null
            }

            return response.body<List<AppDataRequestInfoDataModel>>()
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            Logger.e(tag = TAG, throwable = null) { "Error fetching apps: ${e.message}" }
            return null
        }
    }

    /**
     * Same flow as fetchApps, but appId is placed in the path as given, as apps/<appId>.
     */
    suspend fun fetchAppDataRequestInfo(
        appId: String,
        profileId: String,
    ): AppDataRequestInfoDataModel? {
        try {
            val response = httpClient.get("${APPS_ENDPOINT}/${appId}") {
                url {
                    parameters.append(name = "profileID", value = profileId)
                }
            }

            if (!response.status.isSuccess()) {
                val errorDetails = response.readServerErrorDetails()
                Logger.e(tag = TAG, throwable = null) {
                    "Failed to fetch app data request info: status=${response.status}, " +
                        "message=${errorDetails.message}"
                }
                return null
            }

            return response.body<AppDataRequestInfoDataModel>()
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            Logger.e(tag = TAG, throwable = null) { "Error fetching app data request info: ${e.message}" }
            return null
        }
    }

    suspend fun approveDataRequest(
        profileId: String,
        appId: String,
        userCode: String,
        requestedData: Map<String, String>,
        mfaCode: String? = null,
    ): ApprovalDataSourceResult {
        try {
            // A missing key record, a missing name or a blank name all become null, so the request
            // never carries an empty device string.
            val device =
                deviceKeyStorage
                    .get()
                    ?.deviceName
                    ?.takeIf { it.isNotBlank() }

            // The body is built once, so a retry after expiry sends exactly the same sanitized
            // values.
            val approvalRequest =
                createApprovalRequest(
                    appId = appId,
                    userCode = userCode,
                    requestedData = requestedData,
                    mfaCode = mfaCode,
                    device = device,
                )

            val approvalDataSourceResult =
                submitApprovalRequest(profileId = profileId, approvalRequest = approvalRequest).toApprovalResult()
            // Only ExpiredRequest triggers the retry, and the second result is returned whatever
            // it is, so at most two posts are made per call.
            if (approvalDataSourceResult != Error.ExpiredRequest) {
                return approvalDataSourceResult
            }

            // An expired request is submitted once more after a short delay.
            delay(expiredRetryDelay)

            return submitApprovalRequest(
                profileId = profileId,
                approvalRequest = approvalRequest,
            ).toApprovalResult()
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            Logger.e(tag = TAG, throwable = null) { "Error approving data request: ${e.message}" }
            return Error.NetworkError
        }
    }

    /**
     * Only the values of requestedData are sanitized; the keys are sent unchanged. A null mfaCode
     * stays null, and any other code loses surrounding whitespace.
     */
    private fun createApprovalRequest(
        appId: String,
        userCode: String,
        requestedData: Map<String, String>,
        mfaCode: String?,
        device: String?,
    ): AppDataApprovalRequestDataModel =
        AppDataApprovalRequestDataModel(
            appId = appId.toUuid(),
            userCode = userCode,
            requestedData = requestedData.mapValues { (_, value) ->
                value.sanitizeForTransmission()
            },
            mfaCode = mfaCode?.trim(),
            device = device,
        )

    /**
     * Sends POST qrapprove?profileID=<profileId> with the request as JSON and returns the raw
     * response for the mapping functions below.
     */
    private suspend fun submitApprovalRequest(
        profileId: String,
        approvalRequest: AppDataApprovalRequestDataModel,
    ) = httpClient.post(urlString = QR_APPROVE_ENDPOINT) {
        url {
            parameters.append(name = "profileID", value = profileId)
        }
        contentType(type = ContentType.Application.Json)
        setBody(body = approvalRequest)
    }

    private suspend fun HttpResponse.toApprovalResult(): ApprovalDataSourceResult {
        if (status.isSuccess()) {
            return toSuccessfulApprovalResult()
        }

        return toFailedApprovalResult()
    }

    private suspend fun HttpResponse.toFailedApprovalResult(): ApprovalDataSourceResult {
        val errorDetails = readServerErrorDetails()
        Logger.e(tag = TAG, throwable = null) {
            "Failed to approve data request: status=${status}, reason=${errorDetails.reason}, " +
                "message=${errorDetails.message}"
        }

        // The reason field is checked before the status, so a 401 whose body has reason "expired"
        // still becomes ExpiredRequest and is retried. The match is exact and case-sensitive.
        return when (errorDetails.reason) {
            REASON_DENIED -> Error.Denied
            REASON_EXPIRED -> Error.ExpiredRequest
            REASON_ALREADY_APPROVED -> Error.AlreadyApproved
            else -> toStatusApprovalErrorResult(errorDetails)
        }
    }

    private fun HttpResponse.toStatusApprovalErrorResult(errorDetails: ServerErrorDetails): ApprovalDataSourceResult =
        when {
            status == HttpStatusCode.Unauthorized -> Error.Unauthorized
            // This branch is reached only when the reason is not recognised; for example, a 503
            // with reason null maps to ServerError.
            status.value >= HttpStatusCode.InternalServerError.value -> Error.ServerError
            else -> errorDetails.toApprovalErrorResult()
        }

    private suspend fun HttpResponse.toSuccessfulApprovalResult(): ApprovalDataSourceResult {
        val responseBody = body<SuccessResponseDataModel>()
        // A 2xx status alone is not enough: a body with success=false becomes Unknown, not
        // Success.
        if (!responseBody.success) {
            Logger.w(tag = TAG, throwable = null) { "Server returned success=false" }
            return Error.Unknown
        }
        return ApprovalDataSourceResult.Success
    }

    private fun ServerErrorDetails.toApprovalErrorResult(): ApprovalDataSourceResult =
        when {
            // The mismatch check comes first, so a message such as "Invalid MFA code" maps to
            // SecurityCodeMismatch, not SecurityCodeRejected.
            message?.indicatesSecurityCodeMismatch() == true -> Error.SecurityCodeMismatch
            message?.isSecurityCodeFailure() == true -> Error.SecurityCodeRejected
            message?.contains(other = "not verified", ignoreCase = true) == true -> Error.UnverifiedEmail
            // readServerErrorDetails falls back to the raw text for the message, so Unknown here
            // in practice means the body was blank or could not be read.
            message != null -> Error.BadRequest(message = message)
            else -> Error.Unknown
        }

    private fun String.indicatesSecurityCodeMismatch(): Boolean = contains(other = "invalid mfa", ignoreCase = true)

    /**
     * All matches are case-insensitive substrings. For example, "This one-time code is invalid"
     * matches the paired check, and "OTP has already been used" matches the last pair.
     */
    private fun String.isSecurityCodeFailure(): Boolean =
        contains(other = "reused code", ignoreCase = true) ||
            contains(other = "invalid code", ignoreCase = true) ||
            contains(other = "invalid mfa", ignoreCase = true) ||
            contains(other = "invalid security code", ignoreCase = true) ||
            (contains(other = "one-time code", ignoreCase = true) && contains(other = "invalid", ignoreCase = true)) ||
            (namesSecurityCode() && describesAlreadyUsed())

    /**
     * These are plain substring tests, so any word containing "code" counts.
     */
    private fun String.namesSecurityCode(): Boolean =
        contains(other = "code", ignoreCase = true) ||
            contains(other = "mfa", ignoreCase = true) ||
            contains(other = "otp", ignoreCase = true)

    private fun String.describesAlreadyUsed(): Boolean =
        contains(other = "already used", ignoreCase = true) ||
            contains(other = "already been used", ignoreCase = true)

    /**
     * The body is read as text only once, and both decoders run on that same string. If the read
     * fails, or the body is blank, all three fields are null.
     */
    private suspend fun HttpResponse.readServerErrorDetails(): ServerErrorDetails {
        val responseText =
            try {
                bodyAsText()
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                return ServerErrorDetails(message = null, reason = null, devError = null)
            }

        val approvalError = responseText.decodeApprovalErrorResponse()
        val apiError = responseText.decodeApiErrorResponse()

        return when {
            responseText.isBlank() -> ServerErrorDetails(message = null, reason = null, devError = null)
            // The approval shape is used only if it has at least one field; a failed decode also
            // counts as empty. For example, a plain-text body "Bad gateway" fails both decodes and
            // gives message "Bad gateway" with reason null.
            approvalError?.error == null &&
                approvalError?.reason == null &&
                approvalError?.devError == null ->
                apiError?.let {
                    ServerErrorDetails(
                        message = it.message ?: responseText,
                        reason = null,
                        devError = it.devError,
                    )
                } ?: ServerErrorDetails(message = responseText, reason = null, devError = null)
            else ->
                ServerErrorDetails(
                    message = approvalError?.error ?: responseText,
                    reason = approvalError?.reason,
                    devError = approvalError?.devError,
                )
        }
    }

    /**
     * Malformed or non-JSON text becomes null instead of an exception, which lets
     * readServerErrorDetails try the other shape or use the raw text.
     */
    private fun String.decodeApprovalErrorResponse(): AppDataApprovalErrorResponseDataModel? =
        runCatching {
            errorResponseJson.decodeFromString<AppDataApprovalErrorResponseDataModel>(this)
        }.getOrNull()

    private fun String.decodeApiErrorResponse(): ApiErrorResponseDataModel? =
        runCatching {
            errorResponseJson.decodeFromString<ApiErrorResponseDataModel>(this)
        }.getOrNull()

    private data class ServerErrorDetails(
        val message: String?,
        val reason: String?,
        val devError: String?,
    )

    companion object {
        private val RETRY_DELAY = 1.seconds
        // Unknown keys are ignored, so each error model can decode a body that has extra fields;
        // without this, such bodies would fail to decode and fall back to the raw text.
        private val errorResponseJson = Json { ignoreUnknownKeys = true }

        private const val APPS_ENDPOINT = "apps"
        private const val QR_APPROVE_ENDPOINT = "qrapprove"

        // These must match the server's reason values exactly, because the comparison is a plain
        // equality check.
        private const val REASON_ALREADY_APPROVED = "already_approved"
        private const val REASON_DENIED = "denied"
        private const val REASON_EXPIRED = "expired"

        private const val TAG = "AppRemoteDataSource"
    }
}
