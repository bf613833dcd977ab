/*
 * Chooses light or dark styling from one flag and exposes it two ways: Material 3's colorScheme
 * and typography through MaterialTheme, and the app's own palette through LocalOilaPalette. Both
 * color schemes draw on the same named colors as the palettes, so a screen reading either API sees
 * matching values. AppMaterialTheme only forwards to OilaTheme.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Static local: code reading it outside OilaTheme gets the light palette, and a newly provided
 * value recomposes the whole content subtree rather than only its readers.
 */
val LocalOilaPalette = staticCompositionLocalOf { OilaPaletteLight }

/**
 * Material roles map onto the app palette. The error color is Coral, matching OilaPalette.danger,
 * so both APIs agree.
 */
val LightColorScheme: ColorScheme = lightColorScheme(
    primary = PrimaryLight.vibrant,
    onPrimary = Color.White,
    primaryContainer = PrimaryLight.lightBlueMagenta,
    onPrimaryContainer = Color.Black,

    secondary = PrimaryLight.royal,
    onSecondary = Color.White,
    secondaryContainer = PrimaryLight.pastel,
    onSecondaryContainer = Color.Black,

    tertiary = TertiaryLight.lilac,
    onTertiary = Color.Black,
    tertiaryContainer = TertiaryLight.frosty,
    onTertiaryContainer = Color.Black,

    error = Coral,
    onError = Color.White,

    background = Color.White,
    onBackground = Color.Black,
    surface = Color.White,
    onSurface = Color.Black,
    surfaceVariant = TertiaryLight.frosty,

    outline = Cancel,
    
    surfaceContainerLowest = SurfaceContainersLight.lowest,
    surfaceContainerLow = SurfaceContainersLight.low,
    surfaceContainer = SurfaceContainersLight.medium,
    surfaceContainerHigh = SurfaceContainersLight.high,
    surfaceContainerHighest = SurfaceContainersLight.highest,
)

/**
 * Mirrors the light scheme role for role; error stays Coral so danger colors look the same in both
 * modes, while onPrimary flips to black against the dark vibrant primary.
 */
val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = PrimaryDark.vibrant,
    onPrimary = Color.Black,
    primaryContainer = DarkPrimaryContainer,
    onPrimaryContainer = Color.White,

    secondary = PrimaryDark.royal,
    onSecondary = Color.White,
    secondaryContainer = DarkSecondaryContainer,
    onSecondaryContainer = Color.White,

    tertiary = TertiaryDark.lilac,
    onTertiary = Color.Black,
    tertiaryContainer = DarkTertiaryContainer,
    onTertiaryContainer = Color.White,

    error = Coral,
    onError = Color.White,

    background = DarkBackground,
    onBackground = Color.White,
    surface = DarkSurface,
    onSurface = Color.White,
    surfaceVariant = DarkSurfaceVariant,

    outline = DarkOutline,
    
    surfaceContainerLowest = SurfaceContainersDark.lowest,
    surfaceContainerLow = SurfaceContainersDark.low,
    surfaceContainer = SurfaceContainersDark.medium,
    surfaceContainerHigh = SurfaceContainersDark.high,
    surfaceContainerHighest = SurfaceContainersDark.highest,
)

@Composable
fun OilaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both picks come from the same flag, so darkTheme = true yields DarkColorScheme with
    // OilaPaletteDark and never a mixed pair.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val palette = if (darkTheme) OilaPaletteDark else OilaPaletteLight

    // The palette is provided outside MaterialTheme so content can read both
    // LocalOilaPalette.current and MaterialTheme.colorScheme.
    CompositionLocalProvider(LocalOilaPalette provides palette) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = appTypography(),
            content = content
        )
    }
}

/**
 * Gives the same result as calling OilaTheme directly, including the system-dark default.
 */
@Composable
fun AppMaterialTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    OilaTheme(darkTheme = darkTheme, content = content)
}
