/*
 * Room column converters that store Uuid as text, Instant as epoch milliseconds, KYC status
 * through DatabaseConverters and CardType by its enum constant name, each write converter paired
 * with a read converter for the same type.
 */
package com.dalvifen.core.data.db.room.converter

import androidx.room3.ColumnTypeConverter
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.db.DatabaseConverters
import com.dalvifen.core.data.timestamp.toPersistedEpochMillis
import com.dalvifen.core.data.timestamp.toPersistedInstant
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import com.dalvifen.core.domain.wallet.model.CardType
import kotlin.time.Instant

object RoomPersistenceConverters {
    @ColumnTypeConverter
    fun uuidToText(value: Uuid): String = value.value

    @ColumnTypeConverter
    fun textToUuid(value: String): Uuid = value.toUuid()

    @ColumnTypeConverter
    fun instantToEpochMillis(value: Instant): Long = value.toPersistedEpochMillis()

    @ColumnTypeConverter
    fun epochMillisToInstant(value: Long): Instant = value.toPersistedInstant()

    @ColumnTypeConverter
    fun kycStatusToText(value: KycVerificationStatus): String =
        DatabaseConverters.kycVerificationStatusToDatabase(value)

    /**
     * The read side accepts a nullable column value, while kycStatusToText always writes a
     * non-null string.
     */
    @ColumnTypeConverter
    fun textToKycStatus(value: String?): KycVerificationStatus =
        DatabaseConverters.kycVerificationStatusFromDatabase(value)

    /**
     * The stored text is the constant's name, so renaming a CardType constant leaves existing rows
     * unreadable.
     */
    @ColumnTypeConverter
    fun cardTypeToText(value: CardType): String = value.name

    /**
     * valueOf throws IllegalArgumentException when the stored text matches no constant.
     */
    @ColumnTypeConverter
    fun textToCardType(value: String): CardType = CardType.valueOf(value)
}
