/*
 * Declares storage for typed screen results addressed by ScreenResultKey: writes, one-shot or flow
 * reads, and removal by key id or all at once.
 */
package com.dalvifen.core.presentation.ui.navigation.result

import kotlinx.coroutines.flow.Flow

interface ScreenResultStore {
    fun <T> put(key: ScreenResultKey<T>, value: T)

    fun <T> consume(key: ScreenResultKey<T>): T?

    fun <T> consumingFlow(key: ScreenResultKey<T>): Flow<T>

    fun <T> observeFlow(key: ScreenResultKey<T>): Flow<T>

    fun clear(keyId: String)

    fun clearAll()

}
