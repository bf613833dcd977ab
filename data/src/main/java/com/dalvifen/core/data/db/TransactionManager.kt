/*
 * Runs a plain or suspending block as one transaction and returns the block's result.
 */
package com.dalvifen.core.data.db

interface TransactionManager {
    suspend fun <T> transactionWithResult(block: () -> T): T
    suspend fun <T> transactionWithSuspendResult(block: suspend () -> T): T
}
