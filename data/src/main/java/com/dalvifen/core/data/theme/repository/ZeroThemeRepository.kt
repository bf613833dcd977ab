package com.dalvifen.core.data.theme.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.store.ProtoStore
import com.dalvifen.core.data.theme.ThemePreferencesPayload
import com.dalvifen.core.domain.theme.model.ThemeMode
import com.dalvifen.core.domain.theme.repository.ThemeRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import java.util.concurrent.CancellationException

/**
 * [ProtoStore]-backed [ThemeRepository].
 *
 * [getThemeMode] waits for the store to finish loading before emitting, and on read
 * failure logs the error and emits [ThemeMode.AUTOMATIC]. [setThemeMode] returns
 * `false` when persisting the mode fails.
 */
class ZeroThemeRepository(
    private val store: ProtoStore<ThemePreferencesPayload>,
) : ThemeRepository {
    private val logger = Logger.withTag("ZeroThemeRepository")

    /**
     * Waiting for initialization first keeps the default payload from being emitted as if it were
     * the saved mode.
     */
    override fun getThemeMode(): Flow<ThemeMode> = flow {
        store.awaitInitialized()
        emitAll(store.data)
    }
        .map { it.themeMode }
        .catch { error ->
            logger.e(error) { "Failed to observe theme preference; falling back to AUTOMATIC" }
            // After a read failure the flow emits AUTOMATIC once and then completes; it does not
            // resume observing the store.
            emit(ThemeMode.AUTOMATIC)
        }

    override suspend fun setThemeMode(mode: ThemeMode): Boolean = try {
        store.updateAfterInitialized { it.copy(themeMode = mode) }
        true
    } catch (e: CancellationException) {
        // Rethrown so cancellation ends the caller's coroutine instead of being reported as a
        // failed write.
        throw e
    } catch (e: Exception) {
        logger.e(e) { "Failed to persist theme mode=$mode" }
        // Callers see false only for non-cancellation exceptions; the stored mode is left
        // unchanged.
        false
    }
}
