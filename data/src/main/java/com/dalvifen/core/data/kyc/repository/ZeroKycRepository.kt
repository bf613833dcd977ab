/*
 * Starts identity verification by asking a remote data source to create a session, and stores a
 * profile's KYC status locally. startVerification makes the remote call on the IO dispatcher and
 * hands the response to one of two private helpers, which map it to a start result.
 * updateVerificationStatus writes the status inside a database transaction. Both rethrow
 * cancellation and turn any other exception into a logged fallback value instead of throwing.
 */
package com.dalvifen.core.data.kyc.repository

import co.touchlab.kermit.Logger

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.kyc.datasource.KycRemoteDataSource
import com.dalvifen.core.data.kyc.model.DiditSessionResponseDataModel
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.profile.datasource.ProfileLocalDataSource
import com.dalvifen.core.domain.kyc.model.KycStartVerificationResult
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import com.dalvifen.core.domain.kyc.repository.KycRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

import me.tatarka.inject.annotations.Inject

@Inject
class ZeroKycRepository(
    private val remoteDataSource: KycRemoteDataSource,
    private val profileLocalDataSource: ProfileLocalDataSource,
    private val transactionManager: TransactionManager,
    private val dispatcherProvider: DispatcherProvider,
) : KycRepository {

    private val logger = Logger.withTag(TAG)

    override suspend fun startVerification(profileId: String): KycStartVerificationResult {
        return try {
            withContext(dispatcherProvider.io) {
                when (val response = remoteDataSource.createSession(profileId)) {
                    is NetworkResponse.Success -> handleSessionSuccess(profileId, response.body)
                    is NetworkResponse.Failure -> handleSessionFailure(profileId, response)
                }
            }
        } catch (exception: CancellationException) {
            // Rethrown so that cancelling the caller still cancels it rather than becoming an
            // Unknown result. This catch must stay above the generic Exception catch, because
            // CancellationException is an Exception and would otherwise be swallowed.
            throw exception
        } catch (exception: Exception) {
            logger.e(exception) { "Failed to start KYC verification for profile=$profileId" }
            KycStartVerificationResult.Error.Unknown
        }
    }

    override suspend fun updateVerificationStatus(
        profileId: String,
        status: KycVerificationStatus,
    ): Boolean {
        return try {
            withContext(dispatcherProvider.io) {
                // The Boolean returned is whatever updateKycStatus reports, passed out through the
                // transaction. An exception from toUuid or the update ends in the catch below and
                // yields false.
                transactionManager.transactionWithSuspendResult {
                    profileLocalDataSource.updateKycStatus(profileId = profileId.toUuid(), kycStatus = status)
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logger.e(exception) { "Failed to update KYC status for profile=$profileId to $status" }
            false
        }
    }

    private fun handleSessionSuccess(
        profileId: String,
        response: DiditSessionResponseDataModel,
    ): KycStartVerificationResult {
        // Only an explicit false fails here. A null success flag falls through to the payload
        // check.
        if (response.success == false) {
            logger.e { "Didit session request failed for profile=$profileId despite successful HTTP response" }
            return KycStartVerificationResult.Error.Unknown
        }

        // A null launch means the body cannot start a session. The log below records only whether
        // each of the four fields is non-blank, never their values.
        val launch = response.toSessionLaunchOrNull()
        if (launch != null) {
            return KycStartVerificationResult.Success(launch)
        }

        logger.e {
            "Didit session payload incomplete for profile=$profileId, " +
                "workflowIdPresent=${!response.workflowId.isNullOrBlank()}, " +
                "sessionIdPresent=${!response.sessionId.isNullOrBlank()}, " +
                "sessionTokenPresent=${!response.sessionToken.isNullOrBlank()}, " +
                "urlPresent=${!response.url.isNullOrBlank()}"
        }
        return KycStartVerificationResult.Error.Unknown
    }

    private fun handleSessionFailure(
        profileId: String,
        response: NetworkResponse.Failure,
    ): KycStartVerificationResult {
        // The error code is checked before any status code, so this configuration error is
        // returned whatever the HTTP status.
        if (response.errorCode == "missing_didit_workflow_id") {
            logger.e { "Didit workflow ID is not configured for profile=$profileId" }
            return KycStartVerificationResult.Error.Configuration
        }

        // Checked in order: 404 gives Unavailable, 401 gives Unauthorized, and a missing status
        // code gives Network. Any other status, for example 500, is logged with its error code and
        // mapped to Unknown.
        return when {
            response.statusCode == DIDIT_NOT_FOUND_STATUS_CODE -> KycStartVerificationResult.Error.Unavailable
            response.statusCode == DIDIT_UNAUTHORIZED_STATUS_CODE -> KycStartVerificationResult.Error.Unauthorized
            response.statusCode == null -> KycStartVerificationResult.Error.Network
            else -> {
                logger.e {
                    "Failed to create Didit session for profile=$profileId, " +
                        "status=${response.statusCode}, error=${response.errorCode}"
                }
                KycStartVerificationResult.Error.Unknown
            }
        }
    }

    private companion object {
        const val TAG = "ZeroKycRepository"
        const val DIDIT_NOT_FOUND_STATUS_CODE = 404
        const val DIDIT_UNAUTHORIZED_STATUS_CODE = 401
    }
}
