package com.dalvifen.core.presentation.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.StringResource

/**
 * Screens that are valid top-level navigation destinations.
 */
data class TopLevelDestination(
    val route: String,
    val destination: String,
    val icon: ImageVector,
    val iconTextResource: StringResource,
    val routeId: String = destination,
)
