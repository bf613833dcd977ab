package com.dalvifen.core.presentation.ui.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvifen.core.domain.di.ScreenComponent

/**
 * Factory of the active profile's screen components; null while no profile scope is active.
 */
val LocalScreenComponentFactory: ProvidableCompositionLocal<ScreenComponent.Factory?> =
    staticCompositionLocalOf<ScreenComponent.Factory?> { null }

/**
 * The [ScreenComponent] of the current ViewModelStore: created once per account/profile pair and
 * kept in a [ScreenComponentHolderViewModel], so it lives as long as the store does.
 */
@Composable
@PublishedApi
internal fun rememberScreenComponent(): ScreenComponent {
    val factory = checkNotNull(LocalScreenComponentFactory.current) {
        "ScreenComponent.Factory not provided: no active profile scope"
    }
    val identity = ScreenComponentIdentity(
        account = LocalAccountComponentManager.current.accountComponent,
        profile = LocalProfileComponentManager.current?.profileComponent,
    )
    return viewModel(key = "ScreenComponentHolder:${identity.hashCode()}") {
        ScreenComponentHolderViewModel(factory.create())
    }.component
}
