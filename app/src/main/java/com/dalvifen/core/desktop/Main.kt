package com.dalvifen.core.desktop

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.dalvifen.core.common.di.LocalViewModelFactory
import com.dalvifen.core.common.di.LocalViewModelProvider
import com.dalvifen.core.presentation.ui.di.LocalDeepLinkEvents
import com.dalvifen.core.presentation.ui.featureflag.LocalFeatureFlagProvider
import com.dalvifen.core.presentation.ui.navigation.result.LocalScreenResultStore
import com.dalvifen.core.presentation.ui.splash.DefaultSplashScreenComponent
import com.dalvifen.core.presentation.ui.splash.SplashScreen
import com.dalvifen.core.presentation.ui.theme.ZeroAppTheme

fun main() {
    val appComponent = AppComponent::class.create()
    application {
        Window(onCloseRequest = ::exitApplication, title = "DalviFen") {
            ZeroAppTheme(themeRepository = appComponent.themeRepository) {
                CompositionLocalProvider(
                    LocalViewModelFactory provides appComponent.viewModelFactory,
                    LocalViewModelProvider provides appComponent.viewModelProvider,
                    LocalScreenResultStore provides appComponent.screenResultStore,
                    LocalFeatureFlagProvider provides appComponent.featureFlagProvider,
                    LocalDeepLinkEvents provides appComponent.deepLinkEvents,
                ) {
                    var splashDone by remember { mutableStateOf(false) }
                    val splash = remember { DefaultSplashScreenComponent(onComplete = { splashDone = true }) }
                    if (!splashDone) {
                        SplashScreen(component = splash)
                    } else {
                        // The login state decides what follows once the data layer brings it.
                        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {}
                    }
                }
            }
        }
    }
}
