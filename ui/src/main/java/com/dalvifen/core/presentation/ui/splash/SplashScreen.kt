package com.dalvifen.core.presentation.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalvifen.core.presentation.designsystem.icons.LogoZero
import com.dalvifen.core.presentation.designsystem.icons.ZeroIcons
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Stateless splash screen composable that displays a logo for a brief moment during app startup.
 * Calls [SplashScreenComponent.onSplashComplete] after 2 seconds.
 *
 * @param component Component notified when the splash screen completes.
 * @param modifier Modifier to be applied to the root layout.
 */
@Composable
fun SplashScreen(
    component: SplashScreenComponent,
    modifier: Modifier = Modifier
) {
    // Keyed on Unit, so the timer starts once when the screen enters composition and is not
    // restarted by recomposition; leaving composition cancels the delay, so onSplashComplete never
    // fires in that case.
    LaunchedEffect(Unit) {
        delay(2.seconds)
        // Runs at most once per composition, and only after the full two seconds.
        component.onSplashComplete()
    }

    // Fills the screen with the theme surface colour and centres the logo.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center
    ) {
        Image(
            imageVector = ZeroIcons.LogoZero,
            contentDescription = "Zero Account Logo",
            modifier = Modifier.size(120.dp)
        )
    }
}
