/*
 * Binds the domain DatabaseCleaner once per account scope and forwards each clearAllData call
 * unchanged to DatabaseCleanerLocalSource.
 */
package com.dalvifen.core.data.db

import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.domain.db.DatabaseCleaner
import me.tatarka.inject.annotations.Inject
import software.amazon.lastmile.kotlin.inject.anvil.ContributesBinding
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@Inject
@ContributesBinding(AccountScope::class)
@SingleIn(AccountScope::class)
class ZeroDatabaseCleaner(
    private val localSource: DatabaseCleanerLocalSource,
) : DatabaseCleaner {
    override suspend fun clearAllData() {
        localSource.clearAllData()
    }
}
