/*
 * Keeps one value of type T in a file as protobuf bytes and publishes it through a StateFlow that
 * holds defaultValue until the background load started in init finishes. Every public operation
 * first waits for that load to leave Initializing. Writes and clears run under a single mutex,
 * change the file first and then the flow, and mark the store Complete.
 */
package com.dalvifen.core.data.store

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.protobuf.ProtoBuf
import okio.FileSystem
import okio.Path
import okio.buffer

class ProtoStore<T : Any>(
    private val fileSystem: FileSystem,
    private val path: Path,
    private val serializer: KSerializer<T>,
    private val defaultValue: T,
    scope: CoroutineScope,
) {
    private sealed interface InitializationState {
        data object Initializing : InitializationState
        data object Complete : InitializationState
        data class Failed(val cause: Exception) : InitializationState
    }

    private val mutex = Mutex()
    /**
     * Never returns to Initializing once it leaves, so later waits return at once.
     */
    private val initializationState = MutableStateFlow<InitializationState>(InitializationState.Initializing)
    private val _data = MutableStateFlow(defaultValue)
    val data: StateFlow<T> = _data.asStateFlow()

    init {
        // Load the persisted value in the background; failures are kept and reported by awaitInitialized().
        scope.launch {
            try {
                // A missing file yields null, leaving defaultValue in place while still counting
                // as a successful load.
                readInternal()?.let { value ->
                    _data.value = value
                }
                initializationState.value = InitializationState.Complete
            } catch (exception: CancellationException) {
                // Rethrown so that cancelling the scope is not recorded as a load failure.
                throw exception
            } catch (exception: Exception) {
                initializationState.value = InitializationState.Failed(exception)
            }
        }
    }

    suspend fun awaitInitialized() {
        val state = awaitInitializationResult()
        if (state is InitializationState.Failed) {
            throw IllegalStateException("Failed to initialize ProtoStore at $path", state.cause)
        }
    }

    suspend fun currentValue(): T {
        awaitInitialized()
        return data.value
    }

    // Proceeds even if the initial load failed, overwriting the stored value.
    suspend fun update(transform: (T) -> T) {
        awaitInitializationResult()
        updateInternal(transform)
    }

    // Throws if the initial load failed.
    suspend fun updateAfterInitialized(transform: (T) -> T) {
        awaitInitialized()
        updateInternal(transform)
    }

    suspend fun clear() {
        awaitInitializationResult()
        mutex.withLock {
            if (fileSystem.exists(path)) {
                fileSystem.delete(path)
            }
            _data.update { defaultValue }
            initializationState.value = InitializationState.Complete
        }
    }

    private suspend fun awaitInitializationResult(): InitializationState {
        // Suspends only while the background load is still running.
        return initializationState.first { it !is InitializationState.Initializing }
    }

    private suspend fun updateInternal(transform: (T) -> T) {
        mutex.withLock {
            // Running the transform inside the lock makes concurrent updates apply one after
            // another, each seeing the previous result.
            val newValue = transform(_data.value)
            // The file is written before the flow changes, so if writing throws, data keeps its
            // old value.
            writeInternal(newValue)
            _data.update { newValue }
            // A successful write also replaces a Failed state, so later awaitInitialized calls
            // stop throwing.
            initializationState.value = InitializationState.Complete
        }
    }

    private fun readInternal(): T? {
        if (!fileSystem.exists(path)) return null
        return fileSystem.source(path).buffer().use { source ->
            val bytes = source.readByteArray()
            ProtoBuf.decodeFromByteArray(serializer, bytes)
        }
    }

    // Writes to a sibling temp file first, then moves it over the target atomically.
    private fun writeInternal(value: T) {
        // Throws if path has no parent directory.
        val parentDir = path.parent!!
        // For a target named settings.pb the temp file is settings.pb.tmp in the same directory.
        val tmp = parentDir / "${path.name}.tmp"

        val bytes = ProtoBuf.encodeToByteArray(serializer, value)
        // Closing the sink through use flushes every byte before the move.
        fileSystem.sink(tmp).buffer().use { it.write(bytes) }
        fileSystem.atomicMove(tmp, path)
    }
}
