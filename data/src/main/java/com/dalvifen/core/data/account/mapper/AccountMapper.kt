/*
 * Converts accounts between the domain model, where timestamps are Instant values, and the data
 * model, where they are epoch milliseconds; ids are copied unchanged.
 */
package com.dalvifen.core.data.account.mapper

import com.dalvifen.core.data.account.model.AccountDataModel
import com.dalvifen.core.domain.account.model.Account
import kotlin.time.Instant

internal fun AccountDataModel.toDomainModel(): Account = Account(
    id = id,
    activeProfileId = activeProfileId,
    createdAt = Instant.fromEpochMilliseconds(createdAt),
    updatedAt = Instant.fromEpochMilliseconds(updatedAt),
)

/**
 * toEpochMilliseconds drops any sub-millisecond part, so a round trip keeps only whole
 * milliseconds.
 */
internal fun Account.toDataModel(): AccountDataModel = AccountDataModel(
    id = id,
    activeProfileId = activeProfileId,
    createdAt = createdAt.toEpochMilliseconds(),
    updatedAt = updatedAt.toEpochMilliseconds(),
)
