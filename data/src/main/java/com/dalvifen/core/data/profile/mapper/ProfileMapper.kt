/*
 * Converts profile, email, phone and card records between stored data models, server responses and
 * domain models. Stored timestamps are epoch milliseconds and domain timestamps are Instant
 * values, and each conversion switches between the two. A stored profile is mapped together with
 * emails and phone numbers the caller has already mapped with the email and phone overloads. A
 * server response can become either a domain profile or a storable profile. Both take the account
 * id, name, default flag and current time from the caller, and both leave gender, birth date and
 * avatar path null. Card mapping decrypts the stored number and yields null when decryption fails.
 */
package com.dalvifen.core.data.profile.mapper

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.profile.model.EmailDataModel
import com.dalvifen.core.data.profile.model.PhoneNumberDataModel
import com.dalvifen.core.data.profile.model.ProfileDataModel
import com.dalvifen.core.data.profile.model.ProfileResponseDataModel
import com.dalvifen.core.data.security.CardEncryption
import com.dalvifen.core.data.user.model.CardDataModel
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import com.dalvifen.core.domain.profile.model.Email
import com.dalvifen.core.domain.profile.model.Gender
import com.dalvifen.core.domain.profile.model.PhoneNumberDetails
import com.dalvifen.core.domain.profile.model.Profile
import com.dalvifen.core.domain.wallet.model.Card
import java.util.concurrent.CancellationException
import kotlin.time.Instant

object ProfileMapper {
    
    /**
     * The emails and phone numbers are attached exactly as passed, so the caller must load and map
     * them first, for example with the overloads below.
     */
    fun toDomainModel(
        dataModel: ProfileDataModel,
        emails: List<Email>,
        phoneNumbers: List<PhoneNumberDetails>
    ): Profile {
        return Profile(
            id = dataModel.id,
            accountId = dataModel.accountId,
            name = dataModel.name,
            firstName = dataModel.firstName,
            lastName = dataModel.lastName,
            gender = Gender.fromString(dataModel.gender),
            dateOfBirth = dataModel.dateOfBirth,
            avatarPath = dataModel.avatarPath,
            avatarUrl = dataModel.avatarUrl,
            kycStatus = dataModel.kycStatus,
            isDefault = dataModel.isDefault,
            emails = emails,
            phoneNumbers = phoneNumbers,
            createdAt = Instant.fromEpochMilliseconds(dataModel.createdAt),
            updatedAt = Instant.fromEpochMilliseconds(dataModel.updatedAt)
        )
    }

    /**
     * The profile's emails and phone numbers are not part of the result and must be stored
     * separately if needed.
     */
    fun toDataModel(domainModel: Profile): ProfileDataModel {
        return ProfileDataModel(
            id = domainModel.id,
            accountId = domainModel.accountId,
            name = domainModel.name,
            firstName = domainModel.firstName,
            lastName = domainModel.lastName,
            gender = domainModel.gender?.name,
            dateOfBirth = domainModel.dateOfBirth,
            avatarPath = domainModel.avatarPath,
            avatarUrl = domainModel.avatarUrl,
            kycStatus = domainModel.kycStatus,
            isDefault = domainModel.isDefault,
            createdAt = domainModel.createdAt.toEpochMilliseconds(),
            updatedAt = domainModel.updatedAt.toEpochMilliseconds()
        )
    }

    /**
     * The server response supplies only the identity, name parts, image, KYC value and emails. The
     * account id, display name and default flag come from the caller.
     */
    fun toDomainModel(
        response: ProfileResponseDataModel,
        accountId: String,
        name: String,
        isDefault: Boolean,
        currentTimeMillis: Long
    ): Profile {
        // One Instant is shared by the profile and every email, so all their created and updated
        // times are equal.
        val now = Instant.fromEpochMilliseconds(currentTimeMillis)
        return Profile(
            id = response.id,
            accountId = accountId.toUuid(),
            name = name,
            firstName = response.firstName,
            lastName = response.lastName,
            gender = null,
            dateOfBirth = null,
            avatarPath = null,
            avatarUrl = response.profileImage,
            kycStatus = KycVerificationStatus.fromValue(response.kycStatus),
            isDefault = isDefault,
            emails = response.emails.map { emailDto ->
                Email(
                    id = randomUuid(),
                    profileId = response.id,
                    emailAddress = emailDto.value,
                    isVerified = emailDto.isVerified,
                    isPrimary = emailDto.isPrimary,
                    createdAt = now,
                    updatedAt = now
                )
            },
            phoneNumbers = emptyList(),
            createdAt = now,
            updatedAt = now
        )
    }

    /**
     * Storage counterpart of the overload above: it sets the same profile fields, keeps the
     * timestamps as raw milliseconds and carries no emails.
     */
    fun toLocalDataModel(
        response: ProfileResponseDataModel,
        accountId: String,
        name: String,
        isDefault: Boolean,
        currentTimeMillis: Long
    ): ProfileDataModel {
        return ProfileDataModel(
            id = response.id,
            accountId = accountId.toUuid(),
            name = name,
            firstName = response.firstName,
            lastName = response.lastName,
            gender = null,
            dateOfBirth = null,
            avatarPath = null,
            avatarUrl = response.profileImage,
            kycStatus = KycVerificationStatus.fromValue(response.kycStatus),
            isDefault = isDefault,
            createdAt = currentTimeMillis,
            updatedAt = currentTimeMillis
        )
    }

    /**
     * Timestamps are read as milliseconds since the Unix epoch, so 0 becomes 1970-01-01T00:00:00Z.
     */
    fun toDomainModel(entity: EmailDataModel): Email {
        return Email(
            id = entity.id,
            profileId = entity.profileId,
            emailAddress = entity.emailAddress,
            isVerified = entity.isVerified,
            isPrimary = entity.isPrimary,
            createdAt = Instant.fromEpochMilliseconds(entity.createdAt),
            updatedAt = Instant.fromEpochMilliseconds(entity.updatedAt)
        )
    }

    /**
     * Converts timestamps the same way as the email overload.
     */
    fun toDomainModel(entity: PhoneNumberDataModel): PhoneNumberDetails {
        return PhoneNumberDetails(
            id = entity.id,
            profileId = entity.profileId,
            phoneNumber = entity.phoneNumber,
            isPrimary = entity.isPrimary,
            createdAt = Instant.fromEpochMilliseconds(entity.createdAt),
            updatedAt = Instant.fromEpochMilliseconds(entity.updatedAt)
        )
    }

    /**
     * Tag attached to the decryption-failure log written below.
     */
    private val logger = Logger.withTag("ProfileMapper")

    // Returns null when the stored card number cannot be decrypted.
    fun toDomainModel(entity: CardDataModel, cardEncryption: CardEncryption): Card? {
        return try {
            val decryptedNumber = cardEncryption.decrypt(entity.encryptedCardNumber)
            Card(
                id = entity.id,
                profileId = entity.profileId,
                cardHolderName = entity.cardHolderName,
                cardNumber = decryptedNumber,
                expiryMonth = entity.expiryMonth,
                expiryYear = entity.expiryYear,
                cardType = entity.cardType,
                isPrimary = entity.isPrimary
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the broad catch below does not swallow coroutine
            // cancellation.
            throw e
        } catch (e: Exception) {
            // The log names only the card id and never the encrypted or decrypted number.
            logger.e(e) { "Failed to decrypt card ${entity.id}" }
            // Returning null lets callers drop an unreadable card without failing the whole load.
            null
        }
    }
}
