/*
 * Gives each navigation entry's content its own saved-state registry owner, kept across recreation
 * by rememberSaveable with its saver. The owner's lifecycle goes to CREATED when the entry enters
 * composition and to DESTROYED when it leaves.
 */
package com.dalvifen.core.presentation.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.Lifecycle
import androidx.navigation3.runtime.NavEntry
import androidx.savedstate.compose.LocalSavedStateRegistryOwner

internal val SavedStateNavEntryContent: @Composable (NavEntry<Any>) -> Unit = { entry ->
    val owner = rememberSaveable(
        saver = EntryRegistryOwner.saver,
    ) { EntryRegistryOwner() }
    CompositionLocalProvider(LocalSavedStateRegistryOwner provides owner) {
        entry.Content()
    }
    DisposableEffect(owner) {
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        onDispose {
            owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        }
    }
}
