package com.dalvifen.core.data.kyc.di

import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.data.kyc.repository.ZeroKycRepository
import com.dalvifen.core.domain.kyc.repository.KycRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Account scope: the repository writes the KYC status into the account's database, so it lives
 * where the profile data source and the transaction manager do.
 */
@ContributesTo(AccountScope::class)
interface KycModule {
    /**
     * One ZeroKycRepository per account scope, reached through the interface; a new account scope
     * builds a fresh instance.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideKycRepository(repository: ZeroKycRepository): KycRepository = repository
}
