/*
 * Wires the account-scoped profile data layer. Leaf providers build the file helpers and the email
 * and phone-number repositories. Two bundling providers group those into ProfileFileDependencies
 * and ProfileContactRepositories. The last provider feeds the bundles into ZeroProfileRepository,
 * together with the local and remote profile sources, the pending-change writer, the transaction
 * manager, the dispatchers and the clock. Each binding is @SingleIn(AccountScope), so a new
 * account scope gets a fresh set, while everything inside one scope shares instances.
 */
package com.dalvifen.core.data.profile.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.file.FileWriter
import com.dalvifen.core.data.file.datasource.FileRemoteDataSource
import com.dalvifen.core.data.profile.datasource.ProfileLocalDataSource
import com.dalvifen.core.data.profile.datasource.ProfileRemoteDataSource
import com.dalvifen.core.data.profile.repository.ProfileContactRepositories
import com.dalvifen.core.data.profile.repository.ProfileFileDependencies
import com.dalvifen.core.data.profile.repository.ZeroProfileEmailRepository
import com.dalvifen.core.data.profile.repository.ZeroProfilePhoneNumberRepository
import com.dalvifen.core.data.profile.repository.ZeroProfileRepository
import com.dalvifen.core.data.user.datasource.EmailLocalDataSource
import com.dalvifen.core.data.user.datasource.PhoneNumberLocalDataSource
import com.dalvifen.core.domain.profile.repository.ProfileRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(AccountScope::class)
interface ProfileModule {
    /**
     * Bundles the remote file source and the file writer into one object, so the repository
     * constructor takes a single file parameter.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideProfileFileDependencies(
        fileRemoteDataSource: FileRemoteDataSource,
        fileWriter: FileWriter,
    ): ProfileFileDependencies =
        ProfileFileDependencies(
            fileRemoteDataSource = fileRemoteDataSource,
            fileWriter = fileWriter,
        )

    /**
     * Exposes the concrete ZeroProfileEmailRepository type, matching the parameter type requested
     * by provideProfileContactRepositories.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideProfileEmailRepository(
        transactionManager: TransactionManager,
        emailDataSource: EmailLocalDataSource,
        dispatcherProvider: DispatcherProvider,
        timeProvider: TimeProvider,
    ): ZeroProfileEmailRepository =
        ZeroProfileEmailRepository(
            transactionManager = transactionManager,
            emailDataSource = emailDataSource,
            dispatcherProvider = dispatcherProvider,
            timeProvider = timeProvider,
        )

    /**
     * Mirrors the email provider using the phone-number data source; its concrete return type is
     * likewise what the contact bundle requests.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideProfilePhoneNumberRepository(
        transactionManager: TransactionManager,
        phoneNumberDataSource: PhoneNumberLocalDataSource,
        dispatcherProvider: DispatcherProvider,
        timeProvider: TimeProvider,
    ): ZeroProfilePhoneNumberRepository =
        ZeroProfilePhoneNumberRepository(
            transactionManager = transactionManager,
            phoneNumberDataSource = phoneNumberDataSource,
            dispatcherProvider = dispatcherProvider,
            timeProvider = timeProvider,
        )

    /**
     * Both inputs are the scoped instances from the two providers above, so the bundle and any
     * other consumer in the account scope share one repository of each kind.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideProfileContactRepositories(
        emailRepository: ZeroProfileEmailRepository,
        phoneNumberRepository: ZeroProfilePhoneNumberRepository,
    ): ProfileContactRepositories =
        ProfileContactRepositories(
            emailRepository = emailRepository,
            phoneNumberRepository = phoneNumberRepository,
        )

    /**
     * Receives the email and phone-number local data sources directly, in addition to the contact
     * repositories built on them. Bound as the ProfileRepository interface, which is the type
     * ZeroProfileComponentManager's provider requests.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideProfileRepository(
        transactionManager: TransactionManager,
        profileDataSource: ProfileLocalDataSource,
        profileRemoteDataSource: ProfileRemoteDataSource,
        fileDependencies: ProfileFileDependencies,
        emailDataSource: EmailLocalDataSource,
        phoneNumberDataSource: PhoneNumberLocalDataSource,
        contactRepositories: ProfileContactRepositories,
        pendingChangeWriteSource: PendingChangeWriteSource,
        dispatcherProvider: DispatcherProvider,
        timeProvider: TimeProvider,
    ): ProfileRepository =
        ZeroProfileRepository(
            transactionManager = transactionManager,
            profileDataSource = profileDataSource,
            profileRemoteDataSource = profileRemoteDataSource,
            fileDependencies = fileDependencies,
            emailDataSource = emailDataSource,
            phoneNumberDataSource = phoneNumberDataSource,
            contactRepositories = contactRepositories,
            pendingChangeWriteSource = pendingChangeWriteSource,
            dispatcherProvider = dispatcherProvider,
            timeProvider = timeProvider,
        )
}
