/*
 * Supplies scrolling fling behavior by reusing Compose's default fling behavior unchanged.
 */
package com.dalvifen.core.presentation.ui.fling

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.runtime.Composable

@Composable
internal fun rememberPlatformFlingBehavior(): FlingBehavior = ScrollableDefaults.flingBehavior()
