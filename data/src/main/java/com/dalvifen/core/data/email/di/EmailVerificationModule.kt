package com.dalvifen.core.data.email.di

import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.data.email.repository.ZeroEmailVerificationRepository
import com.dalvifen.core.domain.email.repository.EmailVerificationRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Account scope: the repository marks emails verified in the account's database, so it lives
 * where the email data source and the transaction manager do.
 */
@ContributesTo(AccountScope::class)
interface EmailVerificationModule {
    /**
     * One repository per account scope, bound to the interface; a new account scope builds a fresh
     * instance, so instances are never shared across accounts.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideEmailVerificationRepository(
        repository: ZeroEmailVerificationRepository,
    ): EmailVerificationRepository = repository
}
