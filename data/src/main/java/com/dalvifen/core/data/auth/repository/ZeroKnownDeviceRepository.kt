package com.dalvifen.core.data.auth.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.data.auth.datasource.DeviceLinkingDataSource
import com.dalvifen.core.data.auth.datasource.KnownDeviceLocalDataSource
import com.dalvifen.core.data.auth.model.toDomainModel
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.domain.auth.model.KnownDevice
import com.dalvifen.core.domain.auth.repository.KnownDeviceRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import me.tatarka.inject.annotations.Inject
import software.amazon.lastmile.kotlin.inject.anvil.ContributesBinding
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@SingleIn(AccountScope::class)
@Inject
@ContributesBinding(AccountScope::class)
class ZeroKnownDeviceRepository(
    private val deviceLinkingDataSource: DeviceLinkingDataSource,
    private val localDataSource: KnownDeviceLocalDataSource,
    private val dispatchers: DispatcherProvider,
) : KnownDeviceRepository {
    private val logger = Logger.withTag(TAG)

    /**
     * Reads only the local cache. The list changes only after syncKnownDevices writes new data.
     */
    override fun observeKnownDevices(): Flow<List<KnownDevice>> = localDataSource.observeKnownDevices()

    override suspend fun listKnownDevices(): List<KnownDevice> = localDataSource.listKnownDevices()

    /**
     * Runs on the IO dispatcher. The local list then mirrors the server's: devices the server no
     * longer lists are dropped. Returns the write's result on success and false on any network or
     * persistence failure.
     */
    override suspend fun syncKnownDevices(): Boolean = withContext(dispatchers.io) {
        when (val response = deviceLinkingDataSource.listDevices()) {
            is NetworkResponse.Success -> {
                try {
                    // Map the remote devices and persist them in the local cache.
                    val writeModels = response.body.devices
                        .map { it.toDomainModel().toWriteModel() }
                    // Its Boolean result becomes the result of the whole sync.
                    localDataSource.upsertKnownDevices(writeModels)
                } catch (e: CancellationException) {
                    // Rethrow cancellation so the generic catch below cannot turn a cancelled
                    // coroutine into a plain false.
                    throw e
                } catch (e: Exception) {
                    // A cache write or domain-model mapping failure is reported as a failed sync.
                    logger.e(e) { "Known device sync failed during local persistence" }
                    false
                }
            }
            is NetworkResponse.Failure -> {
                // The cache is left untouched, so observers keep seeing the last synced devices.
                logger.e { "Known device sync failed: ${response.errorCode}" }
                false
            }
        }
    }

    private companion object {
        private const val TAG = "ZeroKnownDeviceRepository"
    }
}
