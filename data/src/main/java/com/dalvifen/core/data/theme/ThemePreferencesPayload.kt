/*
 * Serializable theme preferences, where a missing themeMode decodes as AUTOMATIC.
 */
package com.dalvifen.core.data.theme

import com.dalvifen.core.domain.theme.model.ThemeMode
import kotlinx.serialization.Serializable

@Serializable
data class ThemePreferencesPayload(
    val themeMode: ThemeMode = ThemeMode.AUTOMATIC,
)
