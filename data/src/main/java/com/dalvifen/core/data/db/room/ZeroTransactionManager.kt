/*
 * Runs caller blocks inside a Room write transaction on the IO dispatcher, so an exception rolls
 * back the block's writes.
 */
package com.dalvifen.core.data.db.room

import androidx.room3.withWriteTransaction
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.data.db.TransactionManager
import kotlinx.coroutines.withContext

class ZeroTransactionManager(
    private val database: DalviFenRoomDatabase,
    private val dispatcherProvider: DispatcherProvider,
) : TransactionManager {
    override suspend fun <T> transactionWithResult(block: () -> T): T =
        withContext(dispatcherProvider.io) {
            database.withWriteTransaction {
                block()
            }
        }

    /**
     * Unlike the variant above, this block may call suspending DAO methods inside the same
     * transaction.
     */
    override suspend fun <T> transactionWithSuspendResult(block: suspend () -> T): T =
        withContext(dispatcherProvider.io) {
            database.withWriteTransaction {
                block()
            }
        }
}
