/*
 * Maps remote email-verification outcomes to domain results and, once a code is accepted remotely,
 * marks the matching local email as verified. Sending a code only translates the remote data
 * source's outcome. Verifying also runs the private local update on success. That update finds the
 * address for the profile and sets its verified flag inside a transaction. It logs and absorbs
 * ordinary failures, so a local write problem never turns a remote success into an error.
 */
package com.dalvifen.core.data.email.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.email.datasource.EmailVerificationRemoteDataSource
import com.dalvifen.core.data.email.datasource.SendCodeDataSourceResult
import com.dalvifen.core.data.email.datasource.VerifyCodeDataSourceResult
import com.dalvifen.core.data.user.datasource.EmailLocalDataSource
import com.dalvifen.core.domain.email.model.SendVerificationCodeResult
import com.dalvifen.core.domain.email.model.VerifyEmailCodeResult
import com.dalvifen.core.domain.email.repository.EmailVerificationRepository
import me.tatarka.inject.annotations.Inject
import java.util.concurrent.CancellationException

@Inject
class ZeroEmailVerificationRepository(
    private val remoteDataSource: EmailVerificationRemoteDataSource,
    private val emailLocalDataSource: EmailLocalDataSource,
    private val transactionManager: TransactionManager,
) : EmailVerificationRepository {

    private val logger = Logger.withTag(TAG)

    override suspend fun sendVerificationCode(
        profileId: String,
        email: String
    ): SendVerificationCodeResult {
        // Each data-source outcome maps one-to-one to the domain outcome of the same name, and no
        // local data is read or written when sending.
        return when (val result = remoteDataSource.sendVerificationCode(profileId, email)) {
            is SendCodeDataSourceResult.Success -> SendVerificationCodeResult.Success
            is SendCodeDataSourceResult.Error.RateLimited -> SendVerificationCodeResult.Error.RateLimited
            is SendCodeDataSourceResult.Error.Unauthorized -> SendVerificationCodeResult.Error.Unauthorized
            is SendCodeDataSourceResult.Error.NetworkError -> SendVerificationCodeResult.Error.NetworkError
            is SendCodeDataSourceResult.Error.Unknown -> SendVerificationCodeResult.Error.Unknown
        }
    }

    override suspend fun verifyEmailCode(
        profileId: String,
        email: String,
        code: String
    ): VerifyEmailCodeResult {
        return when (val result = remoteDataSource.verifyCode(profileId, email, code)) {
            is VerifyCodeDataSourceResult.Success -> {
                // Runs only after the remote side accepted the code; the caller still gets Success
                // even if this local write fails.
                updateLocalEmailVerificationStatus(profileId, email)
                VerifyEmailCodeResult.Success
            }
            is VerifyCodeDataSourceResult.Error.InvalidCode -> VerifyEmailCodeResult.Error.InvalidCode
            is VerifyCodeDataSourceResult.Error.CodeExpired -> VerifyEmailCodeResult.Error.CodeExpired
            is VerifyCodeDataSourceResult.Error.Unauthorized -> VerifyEmailCodeResult.Error.Unauthorized
            is VerifyCodeDataSourceResult.Error.NetworkError -> VerifyEmailCodeResult.Error.NetworkError
            is VerifyCodeDataSourceResult.Error.ServerError -> VerifyEmailCodeResult.Error.ServerError
            is VerifyCodeDataSourceResult.Error.Unknown -> VerifyEmailCodeResult.Error.Unknown
        }
    }

    private suspend fun updateLocalEmailVerificationStatus(profileId: String, email: String) {
        // Declared outside the try so the catch block can report how far the lookup got.
        var emailId: String? = null
        try {
            val emailEntity = emailLocalDataSource.getProfileEmailByAddress(profileId.toUuid(), email)
            emailId = emailEntity?.id?.value

            // If the profile has no stored email with this address, nothing is written and nothing
            // is logged.
            if (emailEntity != null) {
                transactionManager.transactionWithSuspendResult {
                    emailLocalDataSource.updateEmailVerificationStatus(emailEntity.id, true)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being logged as a failure
            // by the general catch below.
            throw e
        } catch (e: Exception) {
            // If the write fails after the lookup, the message names the found id, for example
            // "emailId=<id>". If the conversion or the lookup itself throws, it shows
            // "emailId=unresolved".
            val emailContext = emailId?.let { "emailId=$it" } ?: "emailId=unresolved"
            logger.e(e) { "Failed to update local email verification status for profileId=$profileId $emailContext" }
        }
    }

    companion object {
        private const val TAG = "ZeroEmailVerificationRepository"
    }
}
