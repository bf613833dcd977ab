/*
 * Wraps a route in a stack entry with a random Uuid identity and an optional result recipient id,
 * so two entries for an equal route still differ; the composition local throws when no entry is
 * provided.
 */
package com.dalvifen.core.presentation.ui.navigation.state

import androidx.compose.runtime.staticCompositionLocalOf
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.randomUuid

data class NavigationEntry(
    val route: Route,
    val id: Uuid = randomUuid(),
    val resultRecipientId: Uuid? = null
)

val LocalNavigationEntry = staticCompositionLocalOf<NavigationEntry> {
    error("NavigationEntry not provided")
}
