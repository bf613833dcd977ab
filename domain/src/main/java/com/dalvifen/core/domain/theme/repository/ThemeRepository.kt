/*
 * Exposes the current ThemeMode as a Flow and a suspending setter returning a Boolean.
 */
package com.dalvifen.core.domain.theme.repository

import com.dalvifen.core.domain.theme.model.ThemeMode
import kotlinx.coroutines.flow.Flow

interface ThemeRepository {
    fun getThemeMode(): Flow<ThemeMode>
    suspend fun setThemeMode(mode: ThemeMode): Boolean
}
