/*
 * Supplies the profile-scoped card repository by building a ZeroCardRepository from graph-provided
 * storage, transaction, encryption, dispatcher and time dependencies. Consumers ask for the
 * CardRepository interface, so this binding alone decides which implementation they receive.
 */
package com.dalvifen.core.data.user.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.ProfileScope
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.security.CardEncryption
import com.dalvifen.core.data.user.datasource.CardLocalDataSource
import com.dalvifen.core.data.user.repository.ZeroCardRepository
import com.dalvifen.core.domain.wallet.repository.CardRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * ContributesTo merges this interface into the ProfileScope component, so the binding resolves
 * only from a profile-scoped graph.
 */
@ContributesTo(ProfileScope::class)
interface CardModule {
    /**
     * SingleIn caches the result per ProfileScope component, so every consumer within one profile
     * shares a single repository instance.
     */
    @Provides
    @SingleIn(ProfileScope::class)
    fun provideCardRepository(
        transactionManager: TransactionManager,
        cardLocalDataSource: CardLocalDataSource,
        cardEncryption: CardEncryption,
        dispatcherProvider: DispatcherProvider,
        timeProvider: TimeProvider,
    ): CardRepository =
        ZeroCardRepository(
            transactionManager = transactionManager,
            cardDataSource = cardLocalDataSource,
            cardEncryption = cardEncryption,
            dispatcherProvider = dispatcherProvider,
            timeProvider = timeProvider,
        )
}
