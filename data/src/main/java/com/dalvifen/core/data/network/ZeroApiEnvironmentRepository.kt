/*
 * Holds the selected API environment in a StateFlow that is loaded once from a JSON file when the
 * object is built, and falls back to PRODUCTION when the file is absent or cannot be decoded.
 * setEnvironment runs updates one at a time under a mutex and writes the file on the IO
 * dispatcher. It updates the flow only after the write succeeds, so observers never see an unsaved
 * value. Both paths rethrow cancellation, while other failures are logged and turned into a
 * fallback or a false result.
 */
package com.dalvifen.core.data.network

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.domain.network.ApiEnvironment
import com.dalvifen.core.domain.network.ApiEnvironmentRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path
import okio.buffer

class ZeroApiEnvironmentRepository(
    private val fileSystem: FileSystem,
    private val path: Path,
    private val json: Json,
    private val dispatcherProvider: DispatcherProvider,
) : ApiEnvironmentRepository {
    /**
     * Declared before _environment because readEnvironment, called from that initializer, may log
     * through it.
     */
    private val logger = Logger.withTag("ZeroApiEnvironmentRepository")
    private val updateMutex = Mutex()
    /**
     * The file is read synchronously on whatever thread constructs this object.
     */
    private val _environment = MutableStateFlow(readEnvironment())

    override val environment: StateFlow<ApiEnvironment> = _environment.asStateFlow()

    override suspend fun setEnvironment(environment: ApiEnvironment): Boolean {
        // Fast path without the lock: asking for the current value returns true without touching
        // the file.
        if (_environment.value == environment) return true

        return updateMutex.withLock {
            // Checked again under the lock, since a caller that held the mutex earlier may already
            // have stored this value.
            if (_environment.value == environment) return@withLock true

            withContext(dispatcherProvider.io) {
                try {
                    writeEnvironment(environment)
                    // Reached only if the write did not throw, so a failed write leaves the flow
                    // on its previous value.
                    _environment.value = environment
                    true
                } catch (exception: CancellationException) {
                    throw exception
                } catch (error: Exception) {
                    logger.e(error) { "Failed to persist API environment=$environment" }
                    false
                }
            }
        }
    }

    private fun readEnvironment(): ApiEnvironment {
        if (!fileSystem.exists(path)) return ApiEnvironment.PRODUCTION

        return try {
            val rawValue = fileSystem.source(path).buffer().use { it.readUtf8() }
            json.decodeFromString<ApiEnvironmentPreferences>(rawValue).environment
        } catch (exception: CancellationException) {
            throw exception
        } catch (error: Exception) {
            logger.e(error) { "Failed to read API environment; falling back to PRODUCTION" }
            ApiEnvironment.PRODUCTION
        }
    }

    private fun writeEnvironment(environment: ApiEnvironment) {
        val parent = path.parent!!
        // Write to a sibling temp file first, then move it over the real file.
        val temporaryPath = parent.resolve("${path.name}.tmp")
        val rawValue = json.encodeToString(ApiEnvironmentPreferences(environment))
        fileSystem.sink(temporaryPath).buffer().use { sink ->
            sink.writeUtf8(rawValue)
        }
        // The move replaces the real file in one step, so a reader never sees a partly written
        // file.
        fileSystem.atomicMove(temporaryPath, path)
    }
}
