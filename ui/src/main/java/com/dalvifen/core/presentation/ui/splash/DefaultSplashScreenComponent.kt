/*
 * Adapts a plain callback into a SplashScreenComponent, running it when the splash finishes.
 */
package com.dalvifen.core.presentation.ui.splash

class DefaultSplashScreenComponent(
    private val onComplete: () -> Unit
) : SplashScreenComponent {
    override fun onSplashComplete() {
        // Invoked once per SplashScreen launch, after its two-second delay.
        onComplete()
    }
}
