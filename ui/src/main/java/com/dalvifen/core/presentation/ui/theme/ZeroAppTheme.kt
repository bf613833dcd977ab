/*
 * Wraps app content in OilaTheme, choosing dark or light from the theme mode stored in
 * ThemeRepository; the mode is collected as state that starts at null, so content appears only
 * after the stored mode has loaded.
 */
package com.dalvifen.core.presentation.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.dalvifen.core.domain.theme.model.ThemeMode
import com.dalvifen.core.domain.theme.repository.ThemeRepository
import com.dalvifen.core.presentation.designsystem.theme.OilaTheme
import com.dalvifen.core.presentation.ui.util.collectAsStateMultiplatform

@Composable
fun ZeroAppTheme(
    themeRepository: ThemeRepository,
    content: @Composable () -> Unit,
) {
    val themeMode by themeRepository.getThemeMode().collectAsStateMultiplatform(initial = null)
    // Nothing is rendered until the stored theme mode has been loaded.
    val resolvedMode = themeMode ?: return

    val darkTheme = when (resolvedMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        // AUTOMATIC uses the system dark-mode setting when this composes.
        ThemeMode.AUTOMATIC -> isSystemInDarkTheme()
    }

    OilaTheme(
        darkTheme = darkTheme,
        content = content,
    )
}
