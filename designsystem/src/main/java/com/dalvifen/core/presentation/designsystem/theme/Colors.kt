/*
 * Defines the app's fixed Color constants and builds light and dark OilaPalette values from them.
 * Loose dark-theme colors feed the dark palette groups, and TertiaryLight feeds the light surface
 * containers, so each palette is built from named values declared above it. All values are
 * top-level vals, initialized in textual order when the file's facade class is first loaded.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.ui.graphics.Color

// === Brand Colors ===

/** Brand primary color (Coral). */
val Coral: Color = Color(0xFFFF506F)

/** Neutral light gray. */
val LightGray: Color = Color(0xFFB9B9B9)

/** Semi-transparent shadow. */
val DarkShadow: Color = Color(0x4D000000)

// === Status Colors ===

/** Cancel / destructive state. */
val Cancel = Color(0xFF717685)

/** Gold accent. */
val GoldColor = Color(0xFFFFD700)

// === Dark Theme ===

val DarkPrimaryContainer = Color(0xFF4A4A6A)
/**
 * These containers are used by name in the dark palette groups below, so they must stay declared
 * above them.
 */
val DarkSecondaryContainer = Color(0xFF3A3A52)
val DarkTertiaryContainer = Color(0xFF3D3D47)
val DarkBackground = Color(0xFF1A1A24)
val DarkSurface = Color(0xFF1E1E28)

/** Dark surface container. */
val DarkSurfaceContainer: Color = Color(0xFF25252F)

val DarkOutline = Color(0xFF8E8E93)
val DarkSurfaceVariant = Color(0xFF2A2A34)
val DarkSurfaceContainerHighest = Color(0xFF323247)

/**
 * Card brand gradients (theme-independent).
 * Each brand has a start and end color for gradient rendering.
 */
val CardBrands = CardBrandColors(
    visaStart = Color(0xFF1A237E),
    visaEnd = Color(0xFF283593),
    mastercardStart = Color(0xFFB71C1C),
    mastercardEnd = Color(0xFFD32F2F),
    amexStart = Color(0xFF1565C0),
    amexEnd = Color(0xFF1976D2),
    discoverStart = Color(0xFFFF6F00),
    discoverEnd = Color(0xFFFF8F00),
)

// === Light Theme Palette ===

val PrimaryLight = Primary(
    Color(0xFF3F3694),
    Color(0xFF7263FA),
    Color(0xFF977AFF),
    Color(0xFFACACE1),
    Color(0xFFEDEDFD),
)

/**
 * Primary, Secondary and the other groups take positional arguments, so reordering these colors
 * changes which role each one fills.
 */
val SecondaryLight = Secondary(
    Color(0xFF02030F),
    Color(0xFF0F0F1C),
    Color(0xFF0A1727),
)

val TertiaryLight = Tertiary(
    Color(0xFFC5C5ED),
    Color(0xFFEEF4FC),
    Color(0xFFEBEAFC),
)

/**
 * The last slot reuses TertiaryLight.frosty, so TertiaryLight must stay declared above this val or
 * it would be read before initialization.
 */
val SurfaceContainersLight = SurfaceContainers(
    Color(0xFFFAFAFF),
    Color(0xFFF5F5FE),
    Color(0xFFEFEFFD),
    Color(0xFFE9E9FC),
    TertiaryLight.frosty,
)

val StatusAccentLight = StatusAccentColors(
    Color(0xFF2F9E44),
    Color(0xFFE89A1C),
)

/**
 * Combines the five light groups; the dark palette below passes its groups in the same order.
 */
val OilaPaletteLight = OilaPalette(
    PrimaryLight,
    SecondaryLight,
    TertiaryLight,
    SurfaceContainersLight,
    StatusAccentLight,
)

// === Dark Theme Palette ===

val PrimaryDark = Primary(
    Color(0xFF6B62C0),
    Color(0xFF9485FF),
    Color(0xFFB99CFF),
    Color(0xFFA6A6DB),
    DarkPrimaryContainer,
)

/**
 * Uses shades near white where SecondaryLight uses shades near black.
 */
val SecondaryDark = Secondary(
    Color(0xFFF5F5F5),
    Color(0xFFDCDCDC),
    Color(0xFFC8C8C8),
)

val TertiaryDark = Tertiary(
    Color(0xFF7A7A9F),
    DarkTertiaryContainer,
    Color(0xFF4A4A54),
)

/**
 * Mixes literal colors with the Dark* constants declared earlier in the file.
 */
val SurfaceContainersDark = SurfaceContainers(
    Color(0xFF0F0F19),
    DarkBackground,
    DarkSurfaceContainer,
    Color(0xFF28283D),
    DarkSurfaceContainerHighest,
)

val StatusAccentDark = StatusAccentColors(
    Color(0xFF52C96B),
    Color(0xFFF5A623),
)

/**
 * Mirrors OilaPaletteLight argument for argument, using the dark groups.
 */
val OilaPaletteDark = OilaPalette(
    PrimaryDark,
    SecondaryDark,
    TertiaryDark,
    SurfaceContainersDark,
    StatusAccentDark,
)
