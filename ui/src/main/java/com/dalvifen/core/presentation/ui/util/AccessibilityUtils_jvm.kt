package com.dalvifen.core.presentation.ui.util

import androidx.compose.runtime.Composable

/**
 * JVM/Desktop: reduced-motion preference is not detected; always returns false.
 */
@Composable
fun prefersReducedMotion(): Boolean = false
