package com.dalvifen.core.presentation.ui.di

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.dalvifen.core.domain.di.AccountComponentManager
import com.dalvifen.core.domain.di.ProfileComponentManager

/**
 * CompositionLocal for accessing the AccountComponentManager from composables.
 *
 * The profile component manager is accessed separately via LocalProfileComponentManager.
 * This must be explicitly provided; reading it without a provider throws.
 */
val LocalAccountComponentManager: ProvidableCompositionLocal<AccountComponentManager> =
    staticCompositionLocalOf<AccountComponentManager> {
        // Thrown on first read without a provider; static locals suit values that rarely change,
        // since a new value recomposes the whole provided subtree.
        error("AccountComponentManager not provided. Wrap app with CompositionLocalProvider.")
    }

/**
 * CompositionLocal for accessing the ProfileComponentManager from composables.
 *
 * This is null when no manager has been provided.
 */
val LocalProfileComponentManager: ProvidableCompositionLocal<ProfileComponentManager?> =
    staticCompositionLocalOf<ProfileComponentManager?> { null }
