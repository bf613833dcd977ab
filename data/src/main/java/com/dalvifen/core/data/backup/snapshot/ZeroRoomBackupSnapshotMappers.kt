/*
 * Converts Room data models into backup rows and back, with one top-level extension function per
 * table. Going out, stored Long flags become Booleans through an == 1L test, and cards or image
 * field values that fail their checks return null so they are left out. Coming back in, Booleans
 * go through toDatabaseLong, card digits are encrypted again, and device timestamps are rebuilt as
 * Instant values. Both card mappers take a CardEncryption from the caller rather than holding one.
 */
package com.dalvifen.core.data.backup.snapshot

import com.dalvifen.core.data.backup.model.AccountRow
import com.dalvifen.core.data.backup.model.AppFieldValueRow
import com.dalvifen.core.data.backup.model.AppRow
import com.dalvifen.core.data.backup.model.AppUserDataRow
import com.dalvifen.core.data.backup.model.CardRow
import com.dalvifen.core.data.backup.model.EmailRow
import com.dalvifen.core.data.backup.model.KnownDeviceRow
import com.dalvifen.core.data.backup.model.PhoneNumberRow
import com.dalvifen.core.data.backup.model.PostRow
import com.dalvifen.core.data.backup.model.ProfileRow
import com.dalvifen.core.data.db.KnownDeviceWriteModel
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppFieldValueRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.KnownDeviceRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PostRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel
import com.dalvifen.core.data.db.room.mapper.toDatabaseLong
import com.dalvifen.core.data.security.CardEncryption
import kotlin.time.Instant

/**
 * Card numbers are accepted with 12 through 19 digits, both ends included; extractBackupCardDigits
 * applies the limits.
 */
private const val MIN_CARD_DIGITS = 12
private const val MAX_CARD_DIGITS = 19

internal fun AccountRoomDataModel.toBackupRow(): AccountRow = AccountRow(
    id = id,
    activeProfileId = activeProfileId,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * currencyType is always written as null. isDefault is true only for a stored 1L, so 0L or any
 * other value such as 2L gives false.
 */
internal fun ProfileRoomDataModel.toBackupRow(): ProfileRow = ProfileRow(
    id = id,
    accountId = accountId,
    name = name,
    firstName = firstName,
    lastName = lastName,
    gender = gender,
    dateOfBirth = dateOfBirth,
    currencyType = null,
    isDefault = isDefault == 1L,
    createdAt = createdAt,
    updatedAt = updatedAt,
    avatarUrl = avatarUrl,
    kycStatus = kycStatus,
    avatarPath = avatarPath,
)

/**
 * Both flags use the same == 1L test, so a stored 1L becomes true and any other value becomes
 * false.
 */
internal fun EmailRoomDataModel.toBackupRow(): EmailRow = EmailRow(
    id = id,
    profileId = profileId,
    emailAddress = emailAddress,
    isVerified = isVerified == 1L,
    isPrimary = isPrimary == 1L,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

internal fun PhoneNumberRoomDataModel.toBackupRow(): PhoneNumberRow = PhoneNumberRow(
    id = id,
    profileId = profileId,
    phoneNumber = phoneNumber,
    isPrimary = isPrimary == 1L,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * The backup row carries the card number as decrypted by cardEncryption, as digits only, not the
 * stored encrypted form. A card that does not decrypt to a card number gives null and is left out,
 * so one unreadable card does not fail the whole snapshot.
 */
internal fun CardRoomDataModel.toBackupRow(cardEncryption: CardEncryption): CardRow? = CardRow(
    id = id,
    profileId = profileId,
    cardHolderName = cardHolderName,
    cardNumber = runCatching { cardEncryption.decrypt(encryptedCardNumber) }.getOrNull()
        ?.extractBackupCardDigits() ?: return null,
    expiryMonth = expiryMonth,
    expiryYear = expiryYear,
    cardType = cardType,
    isPrimary = isPrimary == 1L,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

internal fun PostRoomDataModel.toBackupRow(): PostRow = PostRow(
    id = id,
    title = title,
    body = body,
)

internal fun AppRoomDataModel.toBackupRow(): AppRow = AppRow(
    id = id,
    name = name,
    iconUrl = iconUrl,
    websiteUrl = websiteUrl,
    profileId = profileId,
    lastAccessed = lastAccessed,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

internal fun AppUserDataRoomDataModel.toBackupRow(): AppUserDataRow = AppUserDataRow(
    id = id,
    appId = appId,
    userId = userId,
    firstName = firstName,
    lastName = lastName,
    emailAddress = emailAddress,
    phoneNumber = phoneNumber,
    gender = gender,
    createdAt = createdAt,
    updatedAt = updatedAt,
    profileId = profileId,
)

internal fun AppFieldValueRoomDataModel.toBackupRow(): AppFieldValueRow? {
    // Image fields are only backed up when they point to an https resource.
    if (type == "image" && !fieldValue.startsWith("https://", ignoreCase = true)) return null
    return AppFieldValueRow(
        appId = appId,
        name = name,
        title = title,
        type = type,
        fieldValue = fieldValue,
        isCustom = isCustom == 1L,
        profileId = profileId,
    )
}

/**
 * createdAt and lastActiveAt are copied as plain numbers; toWriteModel later reads them as epoch
 * milliseconds.
 */
internal fun KnownDeviceRoomDataModel.toBackupRow(): KnownDeviceRow = KnownDeviceRow(
    deviceId = deviceId,
    displayName = displayName,
    platform = platform,
    model = model,
    manufacturer = manufacturer,
    createdAt = createdAt,
    lastActiveAt = lastActiveAt,
)

/**
 * Builds a user record keyed by userId from an app user row; date of birth and avatar are never
 * filled from the backup.
 */
internal fun AppUserDataRow.toRoomUserDataModel(): UserRoomDataModel = UserRoomDataModel(
    id = userId,
    firstName = firstName,
    lastName = lastName,
    gender = gender,
    phoneNumber = phoneNumber,
    dateOfBirth = null,
    avatarPath = null,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * The stored isDefault comes from the caller's argument, not from the row's own isDefault, and the
 * row's currencyType has no field to land in.
 */
internal fun ProfileRow.toRoomDataModel(isDefault: Boolean): ProfileRoomDataModel = ProfileRoomDataModel(
    id = id,
    accountId = accountId,
    name = name,
    firstName = firstName,
    lastName = lastName,
    gender = gender,
    dateOfBirth = dateOfBirth,
    avatarPath = avatarPath,
    avatarUrl = avatarUrl,
    kycStatus = kycStatus,
    isDefault = isDefault.toDatabaseLong(),
    createdAt = createdAt,
    updatedAt = updatedAt,
)

internal fun EmailRow.toRoomDataModel(): EmailRoomDataModel = EmailRoomDataModel(
    id = id,
    profileId = profileId,
    emailAddress = emailAddress,
    isVerified = isVerified.toDatabaseLong(),
    isPrimary = isPrimary.toDatabaseLong(),
    createdAt = createdAt,
    updatedAt = updatedAt,
)

internal fun PhoneNumberRow.toRoomDataModel(): PhoneNumberRoomDataModel = PhoneNumberRoomDataModel(
    id = id,
    profileId = profileId,
    phoneNumber = phoneNumber,
    isPrimary = isPrimary.toDatabaseLong(),
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * The plain digits are encrypted again with the given cardEncryption. Unlike the reading side, no
 * runCatching wraps this call, so an exception from encrypt reaches the caller.
 */
internal fun CardRow.toRoomDataModel(cardEncryption: CardEncryption): CardRoomDataModel = CardRoomDataModel(
    id = id,
    profileId = profileId,
    cardHolderName = cardHolderName,
    encryptedCardNumber = cardEncryption.encrypt(cardNumber),
    expiryMonth = expiryMonth,
    expiryYear = expiryYear,
    cardType = cardType,
    isPrimary = isPrimary.toDatabaseLong(),
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Both timestamps are read as milliseconds since the epoch, so 1500 becomes one and a half seconds
 * after it.
 */
internal fun KnownDeviceRow.toWriteModel(): KnownDeviceWriteModel = KnownDeviceWriteModel(
    deviceId = deviceId,
    displayName = displayName,
    platform = platform,
    model = model,
    manufacturer = manufacturer,
    createdAt = Instant.fromEpochMilliseconds(createdAt),
    lastActiveAt = Instant.fromEpochMilliseconds(lastActiveAt),
)

/**
 * Returns the digits only when the string holds nothing but digits, whitespace and hyphens and the
 * digit count is in range. "1234 5678-9012 3456" gives "1234567890123456" (16 digits), and "1234
 * 5678 901" gives null (11 digits). "1234/5678" gives null because of the slash, and an empty
 * string gives null with 0 digits. isDigit also accepts non-ASCII Unicode digits.
 */
internal fun String.extractBackupCardDigits(): String? {
    val hasUnsupportedCharacters = any { !it.isDigit() && !it.isWhitespace() && it != '-' }
    if (hasUnsupportedCharacters) return null

    val digits = filter { it.isDigit() }
    // until MAX_CARD_DIGITS + 1 lets 19 itself through, so the allowed lengths are 12..19.
    return digits.takeIf { it.length in MIN_CARD_DIGITS until MAX_CARD_DIGITS + 1 }
}
