/*
 * Limits image size for downsampling by capping the longest edge at 2048 pixels, either
 * proportionally or by a power-of-two factor.
 */
package com.dalvifen.core.presentation.ui.util

// Size limits and helpers for the image downsampling pipeline.

const val MAX_IMAGE_DIMENSION_PX = 2048
const val JPEG_QUALITY = 90

internal fun cappedDimensions(width: Int, height: Int): Pair<Int, Int> {
    val longestEdge = maxOf(width, height)
    if (longestEdge <= MAX_IMAGE_DIMENSION_PX) return width to height
    // For example, 4096x3000 gives a scale of 0.5 and 2048x1500, and coercing to 1 keeps a very
    // thin side from truncating to zero.
    val scale = MAX_IMAGE_DIMENSION_PX.toDouble() / longestEdge
    return (width * scale).toInt().coerceAtLeast(1) to
            (height * scale).toInt().coerceAtLeast(1)
}

internal fun sampleSizeFor(width: Int, height: Int): Int {
    // Doubles while halving again would leave either side at or above 2048, so 5000x3000 stops at
    // 2.
    var size = 1
    while (
        width / (size * 2) >= MAX_IMAGE_DIMENSION_PX ||
        height / (size * 2) >= MAX_IMAGE_DIMENSION_PX
    ) {
        size *= 2
    }
    return size
}
