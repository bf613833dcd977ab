/*
 * Keeps profiles and their contacts in the local database and reconciles them with the server.
 * Local reads join each profile to its emails and phone numbers, either through withContacts or
 * through a combined flow. Local writes go through transactionManager, and in deleteProfile the
 * row removal and the queued contact deletions share one transaction. Email and phone operations
 * are handed straight to the contact repositories. Each server call made here is wrapped in
 * remote, so thrown errors become NetworkResponse.Failure, and successful creates pass through
 * storeRemoteProfile, which merges server, request and existing local values before upserting.
 */
package com.dalvifen.core.data.profile.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.profile.datasource.ProfileLocalDataSource
import com.dalvifen.core.data.file.datasource.FileRemoteDataSource
import com.dalvifen.core.data.profile.datasource.ProfileRemoteDataSource
import com.dalvifen.core.data.profile.mapper.ProfileMapper
import com.dalvifen.core.data.profile.model.EmailDataModel
import com.dalvifen.core.data.profile.model.ProfileDataModel
import com.dalvifen.core.data.profile.model.ProfileResponseDataModel
import com.dalvifen.core.data.user.datasource.EmailLocalDataSource
import com.dalvifen.core.data.user.datasource.PhoneNumberLocalDataSource
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import com.dalvifen.core.domain.profile.model.CreateProfileParams
import com.dalvifen.core.domain.profile.model.EmailOperationResult
import com.dalvifen.core.domain.profile.model.EmailUpdateResult
import com.dalvifen.core.domain.profile.model.Gender
import com.dalvifen.core.domain.profile.model.PhoneNumberOperationResult
import com.dalvifen.core.domain.profile.model.PhoneNumberUpdateResult
import com.dalvifen.core.domain.profile.model.Profile
import com.dalvifen.core.domain.profile.model.ProfileError
import com.dalvifen.core.domain.profile.model.ProfileImageUploadResult
import com.dalvifen.core.domain.profile.model.ProfileOperationResult
import com.dalvifen.core.domain.profile.model.ProfileSyncResult
import com.dalvifen.core.domain.profile.model.UpdateEmailParams
import com.dalvifen.core.domain.profile.model.UpdateProfileParams
import com.dalvifen.core.domain.profile.repository.ProfileRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Profiles with their emails and phone numbers: local edits go to the account's database (the
 * data sources queue them for backup sync), remote calls create profiles on the server, upload
 * their images and bring the server's state back into the database.
 */
class ZeroProfileRepository(
    private val transactionManager: TransactionManager,
    private val profileDataSource: ProfileLocalDataSource,
    private val profileRemoteDataSource: ProfileRemoteDataSource,
    private val fileDependencies: ProfileFileDependencies,
    private val emailDataSource: EmailLocalDataSource,
    private val phoneNumberDataSource: PhoneNumberLocalDataSource,
    private val contactRepositories: ProfileContactRepositories,
    private val pendingChangeWriteSource: PendingChangeWriteSource,
    private val dispatcherProvider: DispatcherProvider,
    private val timeProvider: TimeProvider,
) : ProfileRepository {
    /**
     * Used by updateProfile's validation and by remote to log failures.
     */
    private val logger = Logger.withTag("ZeroProfileRepository")

    /**
     * Emits again when a profile row of the account changes; contact changes alone do not re-emit.
     */
    override fun observeProfilesByAccount(accountId: String): Flow<List<Profile>> =
        profileDataSource.observeProfilesByAccountId(accountId.toUuid()).map { withContacts(it) }

    /**
     * Writes only the local database and makes no server call, unlike createProfileRemote.
     */
    override suspend fun createProfile(request: CreateProfileParams): ProfileOperationResult =
        withContext(dispatcherProvider.io) {
            // One clock reading serves both createdAt and updatedAt, so a fresh row has equal
            // timestamps.
            val now = timeProvider.currentTimeMillis()
            // kycStatus is fixed to UNVERIFIED whatever the request holds, and gender is stored as
            // its enum name or null.
            val profile = ProfileDataModel(
                id = request.id,
                accountId = request.accountId,
                name = request.name,
                firstName = request.firstName,
                lastName = request.lastName,
                gender = request.gender?.name,
                dateOfBirth = request.dateOfBirth,
                avatarPath = request.avatarPath,
                avatarUrl = request.avatarUrl,
                kycStatus = KycVerificationStatus.UNVERIFIED,
                isDefault = request.isDefault,
                createdAt = now,
                updatedAt = now,
            )
            // The data source queues the PROFILE create that the sync later sends to the server.
            if (transactionManager.transactionWithSuspendResult { profileDataSource.insertProfile(profile) }) {
                // The result is built from the in-memory model with empty contact lists rather
                // than re-read from the database.
                ProfileOperationResult.Success(ProfileMapper.toDomainModel(profile, emptyList(), emptyList()))
            } else {
                // A false insert becomes a DatabaseError naming the id; exceptions from the insert
                // are not caught here and reach the caller.
                ProfileOperationResult.Error(ProfileError.DatabaseError("Profile ${request.id.value} was not stored"))
            }
        }

    /**
     * Returns null when no row exists. Otherwise withContacts gets a one-element list and returns
     * one element per input, so single() succeeds.
     */
    override suspend fun getProfileById(profileId: String): Profile? = withContext(dispatcherProvider.io) {
        profileDataSource.getProfileById(profileId.toUuid())?.let { withContacts(listOf(it)).single() }
    }

    override fun observeProfile(profileId: String): Flow<Profile?> {
        val id = profileId.toUuid()
        // Unlike observeProfilesByAccount, this combines three flows, so a change to any of the
        // profile's emails or phone numbers also re-emits. combine waits until each source has
        // emitted once, and a missing profile maps to null even if contact rows remain.
        return combine(
            profileDataSource.observeProfile(id),
            emailDataSource.observeProfileEmails(id),
            phoneNumberDataSource.observeProfilePhoneNumbers(id),
        ) { profile, emails, phoneNumbers ->
            profile?.let {
                ProfileMapper.toDomainModel(
                    it,
                    emails.map { email -> ProfileMapper.toDomainModel(email) },
                    phoneNumbers.map { number -> ProfileMapper.toDomainModel(number) },
                )
            }
        }
    }

    /**
     * Contacts for all profiles are loaded by two batched queries inside withContacts, not one
     * query per profile.
     */
    override suspend fun getProfilesByAccountId(accountId: String): List<Profile> =
        withContext(dispatcherProvider.io) { withContacts(profileDataSource.getProfilesByAccountId(accountId.toUuid())) }

    /**
     * A null field keeps the stored value; the emails of [request] are not applied here, since
     * addresses change through the email operations.
     */
    override suspend fun updateProfile(profileId: String, request: UpdateProfileParams): Boolean =
        withContext(dispatcherProvider.io) {
            // Validation runs before any database read; a single blank but non-null name field
            // rejects the whole update with false.
            if (!request.isValid(logger)) return@withContext false
            // An unknown id also yields false.
            val existing = profileDataSource.getProfileById(profileId.toUuid()) ?: return@withContext false
            // Example: with name null and firstName "Lee", the stored name is kept, firstName is
            // replaced and updatedAt refreshed; accountId, isDefault and kycStatus are never
            // changed by this copy.
            val updated = existing.copy(
                name = request.name ?: existing.name,
                firstName = request.firstName ?: existing.firstName,
                lastName = request.lastName ?: existing.lastName,
                gender = request.gender?.name ?: existing.gender,
                dateOfBirth = request.dateOfBirth ?: existing.dateOfBirth,
                avatarPath = request.avatarPath ?: existing.avatarPath,
                avatarUrl = request.avatarUrl ?: existing.avatarUrl,
                updatedAt = timeProvider.currentTimeMillis(),
            )
            // The data source's Boolean is the result; the validation and the read above happen
            // outside this transaction.
            transactionManager.transactionWithSuspendResult { profileDataSource.updateProfile(updated) }
        }

    /**
     * The profile's emails and phone numbers go with it by cascade, not through their data
     * sources, so their deletion is queued here.
     */
    override suspend fun deleteProfile(profileId: String): Boolean = withContext(dispatcherProvider.io) {
        val id = profileId.toUuid()
        // The contact ids are read inside the same transaction as the delete, because once the
        // cascade has run the contact rows are gone and their ids can no longer be collected.
        transactionManager.transactionWithSuspendResult {
            val emailIds = emailDataSource.getProfileEmails(id).map { it.id }
            val phoneNumberIds = phoneNumberDataSource.getProfilePhoneNumbers(id).map { it.id }
            // DELETE changes are queued only when the profile row was actually removed; an unknown
            // id returns false and queues nothing.
            profileDataSource.deleteProfile(id).also { deleted ->
                if (deleted) {
                    emailIds.forEach { markDeleted(PendingChangeEntity.EMAIL, it) }
                    phoneNumberIds.forEach { markDeleted(PendingChangeEntity.PHONE_NUMBER, it) }
                }
            }
        }
    }

    /**
     * Pure delegation: this class adds no dispatcher switch, transaction or validation around the
     * email operations.
     */
    override suspend fun addEmailToProfile(profileId: String, emailAddress: String, isPrimary: Boolean): EmailOperationResult =
        contactRepositories.emailRepository.addEmailToProfile(profileId, emailAddress, isPrimary)

    override suspend fun updateEmail(emailId: String, isVerified: Boolean, emailAddress: String, isPrimary: Boolean): EmailUpdateResult =
        contactRepositories.emailRepository.updateEmail(emailId, isVerified, emailAddress, isPrimary)

    override suspend fun deleteEmail(emailId: String): EmailUpdateResult =
        contactRepositories.emailRepository.deleteEmail(emailId)

    /**
     * Phone number operations are delegated the same way, to phoneNumberRepository.
     */
    override suspend fun addPhoneNumberToProfile(profileId: String, phoneNumber: String, isPrimary: Boolean): PhoneNumberOperationResult =
        contactRepositories.phoneNumberRepository.addPhoneNumberToProfile(profileId, phoneNumber, isPrimary)

    override suspend fun updatePhoneNumber(phoneNumberId: String, phoneNumber: String, isPrimary: Boolean): PhoneNumberUpdateResult =
        contactRepositories.phoneNumberRepository.updatePhoneNumber(phoneNumberId, phoneNumber, isPrimary)

    override suspend fun deletePhoneNumber(phoneNumberId: String): PhoneNumberUpdateResult =
        contactRepositories.phoneNumberRepository.deletePhoneNumber(phoneNumberId)

    /**
     * Creates the profile on the server (a repeated call with the same id gets the stored profile)
     * and stores the answer locally; the request's own fields win where both are set.
     */
    override suspend fun createProfileRemote(request: CreateProfileParams): ProfileOperationResult =
        withContext(dispatcherProvider.io) {
            // A Failure, including a thrown error that remote has turned into one, maps to
            // Unauthorized or NetworkError. A Success whose local store fails is reported as
            // DatabaseError even though the server already holds the profile.
            when (val response = remote { profileRemoteDataSource.createProfile(request) }) {
                is NetworkResponse.Failure -> ProfileOperationResult.Error(response.toProfileError())
                is NetworkResponse.Success -> storeRemoteProfile(response.body, request)
                    ?.let { ProfileOperationResult.Success(it) }
                    ?: ProfileOperationResult.Error(ProfileError.DatabaseError("Profile ${request.id.value} was not stored"))
            }
        }

    /**
     * Uploads the image, points the server profile at its URL (the PATCH carries the local profile
     * and its emails, which the server replaces), then stores URL and local path.
     */
    override suspend fun uploadProfileImage(profileId: String, localFilePath: String): ProfileImageUploadResult =
        withContext(dispatcherProvider.io) {
            // Failures are told apart by errorCode: FileRemoteDataSource.ERROR_FILE_READ becomes
            // FileReadError, and anything else becomes FileUploadError. A thrown exception arrives
            // with a null errorCode and so gives FileUploadError(null).
            val upload = remote { fileDependencies.fileRemoteDataSource.uploadFile(localFilePath, profileId) }
            val imageUrl = when (upload) {
                is NetworkResponse.Success -> upload.body.url
                is NetworkResponse.Failure -> return@withContext ProfileImageUploadResult.Error(
                    if (upload.errorCode == FileRemoteDataSource.ERROR_FILE_READ) ProfileError.FileReadError(localFilePath)
                    else ProfileError.FileUploadError(upload.errorCode),
                )
            }
            // Looked up only after the upload succeeds; a missing id returns NotFound and nothing
            // is written locally.
            val profile = profileDataSource.getProfileById(profileId.toUuid())
                ?: return@withContext ProfileImageUploadResult.Error(ProfileError.NotFound(profileId.toUuid()))
            // The PATCH body is built from the whole local row, not from changed fields only, with
            // avatarUrl replaced by the uploaded URL. avatarPath is left out, and every local
            // email goes along with its primary and verified flags. Gender.fromString turns the
            // stored enum name back into a Gender.
            val params = UpdateProfileParams(
                name = profile.name,
                firstName = profile.firstName,
                lastName = profile.lastName,
                gender = Gender.fromString(profile.gender),
                dateOfBirth = profile.dateOfBirth,
                avatarUrl = imageUrl,
                emails = emailDataSource.getProfileEmails(profile.id).map { UpdateEmailParams(it.emailAddress, it.isPrimary, it.isVerified) },
            )
            // A transport failure and a successful answer whose success flag is false both return
            // before the local row is touched; the latter maps to ProfileError.Unknown.
            when (val patch = remote { profileRemoteDataSource.updateProfile(profileId, params) }) {
                is NetworkResponse.Failure -> return@withContext ProfileImageUploadResult.Error(patch.toProfileError())
                is NetworkResponse.Success -> if (!patch.body.success) {
                    return@withContext ProfileImageUploadResult.Error(ProfileError.Unknown)
                }
            }
            // avatarUrl and avatarPath are written together only after the server accepts the URL.
            // A later storeRemoteProfile that receives the same URL then keeps this local path
            // instead of downloading the image again.
            val updated = profile.copy(avatarUrl = imageUrl, avatarPath = localFilePath, updatedAt = timeProvider.currentTimeMillis())
            if (transactionManager.transactionWithSuspendResult { profileDataSource.updateProfile(updated) }) {
                ProfileImageUploadResult.Success(imageUrl)
            } else {
                ProfileImageUploadResult.Error(ProfileError.DatabaseError("Profile $profileId was not updated"))
            }
        }

    /**
     * Sends the given name and default flag with the local profile's fields through the create
     * call, then stores what the server answers.
     */
    override suspend fun syncProfile(profileId: String, accountId: String, name: String, isDefault: Boolean): ProfileSyncResult =
        withContext(dispatcherProvider.io) {
            // A missing local profile is allowed; firstName, lastName, dateOfBirth and the avatar
            // fields are then sent as null alongside the id, account, name and default flag.
            val local = profileDataSource.getProfileById(profileId.toUuid())
            val request = CreateProfileParams(
                id = profileId.toUuid(),
                accountId = accountId.toUuid(),
                name = name,
                firstName = local?.firstName,
                lastName = local?.lastName,
                gender = Gender.fromString(local?.gender),
                dateOfBirth = local?.dateOfBirth,
                avatarPath = local?.avatarPath,
                avatarUrl = local?.avatarUrl,
                isDefault = isDefault,
            )
            // Delegating to createProfileRemote reuses its error mapping and the
            // storeRemoteProfile merge; the outcome is only rewrapped as a ProfileSyncResult.
            when (val result = createProfileRemote(request)) {
                is ProfileOperationResult.Success -> ProfileSyncResult.Success(result.profile)
                is ProfileOperationResult.Error -> ProfileSyncResult.Error(result.error)
            }
        }

    /**
     * Writes the server's profile over the local one, downloading its image when the URL is new;
     * server emails missing locally are added and verified flags taken over. Null when the write
     * fails.
     */
    private suspend fun storeRemoteProfile(response: ProfileResponseDataModel, request: CreateProfileParams): Profile? {
        // now is passed to the mapper and also used as createdAt for a new row and as the email
        // timestamps.
        val now = timeProvider.currentTimeMillis()
        val existing = profileDataSource.getProfileById(response.id)
        // The first match wins. The existing local file is kept when its recorded URL equals the
        // server's profileImage; otherwise the server image is downloaded, giving null on failure
        // or when there is no image; otherwise the request's avatarPath is used. Example: with
        // existing URL A and path p, a response of A keeps p, while a response of B downloads and
        // stores the new path, or falls back to request.avatarPath if the download fails.
        val avatarPath = existing?.avatarPath?.takeIf { existing.avatarUrl == response.profileImage }
            ?: response.profileImage?.let { fileDependencies.downloadAndSaveProfileImage(response.id.value, it) }
            ?: request.avatarPath
        // Account id, name and default flag are passed to the mapper from the request rather than
        // read here from the response.
        val remote = ProfileMapper.toLocalDataModel(response, request.accountId.value, request.name, request.isDefault, now)
        // Merge per field: firstName and lastName prefer the request, then the server. gender and
        // dateOfBirth prefer the request, then the existing local row, so the mapped server value
        // for those two is discarded. createdAt is kept from an existing row, so syncing again
        // does not reset it.
        val profile = remote.copy(
            firstName = request.firstName ?: remote.firstName,
            lastName = request.lastName ?: remote.lastName,
            gender = request.gender?.name ?: existing?.gender,
            dateOfBirth = request.dateOfBirth ?: existing?.dateOfBirth,
            avatarPath = avatarPath,
            createdAt = existing?.createdAt ?: now,
        )
        // The upsert and the email merge share one transaction, and emails are touched only when
        // the upsert reports success. Each server email is matched by address: a local match keeps
        // its own primary flag and becomes verified if either side is, while a missing one is
        // inserted with a random id and the server's flags. Local emails absent from the server
        // are left in place.
        val stored = transactionManager.transactionWithSuspendResult {
            profileDataSource.upsertProfile(profile).also { upserted ->
                if (upserted) response.emails.forEach { remoteEmail ->
                    val local = emailDataSource.getProfileEmailByAddress(profile.id, remoteEmail.value)
                    emailDataSource.upsertProfileEmail(
                        local?.copy(isVerified = local.isVerified || remoteEmail.isVerified, updatedAt = now)
                            ?: EmailDataModel(randomUuid(), profile.id, remoteEmail.value, remoteEmail.isVerified, remoteEmail.isPrimary, now, now),
                    )
                }
            }
        }
        // On success the profile is read back through withContacts, so it includes the merged
        // emails and any stored phone numbers.
        return if (stored) withContacts(listOf(profile)).single() else null
    }

    /**
     * Output order and size match the input. Two queries load the contacts for all ids, grouped by
     * profileId, and a profile without contacts gets empty lists.
     */
    private suspend fun withContacts(profiles: List<ProfileDataModel>): List<Profile> {
        val ids = profiles.map { it.id }
        val emails = emailDataSource.getEmailsForProfiles(ids).groupBy { it.profileId }
        val phoneNumbers = phoneNumberDataSource.getPhoneNumbersForProfiles(ids).groupBy { it.profileId }
        return profiles.map { profile ->
            ProfileMapper.toDomainModel(
                profile,
                emails[profile.id].orEmpty().map { ProfileMapper.toDomainModel(it) },
                phoneNumbers[profile.id].orEmpty().map { ProfileMapper.toDomainModel(it) },
            )
        }
    }

    /**
     * Queues a DELETE pending change under the contact's id string; called only from
     * deleteProfile, inside its transaction.
     */
    private suspend fun markDeleted(entity: PendingChangeEntity, id: Uuid) =
        pendingChangeWriteSource.markDirty(entity, PendingChangeOperation.DELETE, id.value)

    /** A call that throws before any answer (no connection) becomes a failure without status. */
    private suspend fun <T> remote(call: suspend () -> NetworkResponse<T>): NetworkResponse<T> =
        try {
            call()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that cancelling the coroutine is not turned into a
            // network failure; on the JVM, kotlinx.coroutines.CancellationException is an alias of
            // this type.
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Profile server call failed" }
            // With both codes null, toProfileError yields NetworkError(null), because a null
            // status never equals 401.
            NetworkResponse.Failure(statusCode = null, errorCode = null)
        }

    /**
     * Only HTTP 401 maps to Unauthorized; every other failure, including a missing status, becomes
     * NetworkError carrying the errorCode.
     */
    private fun NetworkResponse.Failure.toProfileError(): ProfileError =
        if (statusCode == HttpStatusCode.Unauthorized.value) ProfileError.Unauthorized else ProfileError.NetworkError(errorCode)
}

/**
 * A null field means the stored value is kept, and it passes; only a present value that is empty
 * or whitespace fails.
 */
private fun UpdateProfileParams.isValid(
    logger: Logger
): Boolean {
    val nameValid = name?.isNotBlank() ?: true
    val firstNameValid = firstName?.isNotBlank() ?: true
    val lastNameValid = lastName?.isNotBlank() ?: true

    // Only the first failing field is logged, checked in the order name, first name, last name,
    // while the result still checks all three.
    when {
        !nameValid -> logger.e { "Invalid profile name" }
        !firstNameValid -> logger.e { "Invalid first name" }
        !lastNameValid -> logger.e { "Invalid last name" }
    }

    return nameValid && firstNameValid && lastNameValid
}
