package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.Color

/**
 * Semantic alpha tokens for colors.
 *
 * #### Usage
 * ```kotlin
 * val primaryLow = Coral.alphaLow()
 * val surfaceMedium = MaterialTheme.colorScheme.outline.alphaMedium()
 * ```
 */
@StabilityInferred(parameters = 1)
object OilaAlpha {
    /** Full opacity (1.0). */
    public const val HIGH = 1f

    /** 0.83, i.e. 83%. */
    public const val MEDIUM = 0.83f

    /** 0.46, i.e. 46%. */
    public const val LOW: Float = 0.46f

    /** 0.1, i.e. 10%. */
    public const val VERY_LOW = 0.1f
}

/**
 * Each helper replaces alpha rather than scaling it. A color at 0.3 alpha becomes 0.46 with
 * alphaLow(), not 0.138, and alphaHigh() makes DarkShadow (0x4D, about 0.30) fully opaque.
 */
public fun Color.alphaHigh(): Color = this.copy(alpha = OilaAlpha.HIGH)
public fun Color.alphaMedium(): Color = this.copy(alpha = OilaAlpha.MEDIUM)
public fun Color.alphaLow(): Color = this.copy(alpha = OilaAlpha.LOW)
public fun Color.alphaVeryLow(): Color = this.copy(alpha = OilaAlpha.VERY_LOW)
