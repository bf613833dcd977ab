package com.dalvifen.core.presentation.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/**
 * Lives in a navigation entry's ViewModelStore; [isAlive] turns false once that store is cleared.
 */
class ScreenOwnerLifetime : ViewModel() {
    var isAlive: Boolean = true
        private set

    override fun onCleared() {
        isAlive = false
    }
}

/**
 * One shared factory builds a fresh ScreenOwnerLifetime per ViewModelStore, so each navigation
 * entry gets its own instance that ends when that store is cleared.
 */
private val lifetimeFactory = viewModelFactory {
    initializer {
        ScreenOwnerLifetime()
    }
}

/**
 * Returns a function reporting whether the [ScreenOwnerLifetime] of the current
 * [androidx.navigation3.runtime.NavEntry]'s ViewModelStore is still alive.
 */
@Composable
fun rememberScreenOwnerIsAlive(lifetime: ScreenOwnerLifetime = viewModel(factory = lifetimeFactory)): () -> Boolean =
    remember(lifetime) { lifetime::isAlive }
