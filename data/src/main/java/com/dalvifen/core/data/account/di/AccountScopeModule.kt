package com.dalvifen.core.data.account.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AccountId
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.data.account.datasource.AccountLocalDataSource
import com.dalvifen.core.data.account.repository.DalviFenRepository
import com.dalvifen.core.data.profile.datasource.ProfileLocalDataSource
import com.dalvifen.core.domain.account.repository.AccountRepository
import com.dalvifen.core.domain.user.data.UserData
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Bindings resolved inside each account component.
 */
@ContributesTo(AccountScope::class)
interface AccountScopeModule {
    /**
     * Exposes the current user's id under the AccountId qualifier so account-scoped classes can
     * inject it as a plain value (its text, as the MFA secret storage names its folder by it); it
     * is fixed for the component's lifetime.
     */
    @Provides
    @SingleIn(AccountScope::class)
    @AccountId
    fun provideAccountId(userData: UserData): String = userData.accountId.value

    /**
     * One repository per account graph, reading both account and profile data sources on the
     * injected dispatchers.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideAccountRepository(
        accountDataSource: AccountLocalDataSource,
        profileDataSource: ProfileLocalDataSource,
        dispatcherProvider: DispatcherProvider,
    ): AccountRepository = DalviFenRepository(
        accountDataSource = accountDataSource,
        profileDataSource = profileDataSource,
        dispatcherProvider = dispatcherProvider,
    )
}
