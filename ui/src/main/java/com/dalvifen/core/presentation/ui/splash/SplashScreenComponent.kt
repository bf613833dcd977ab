package com.dalvifen.core.presentation.ui.splash

/**
 * SplashScreenComponent defines the contract for reacting to the end
 * of the splash screen.
 */

interface SplashScreenComponent {
    /**
     * Called when the splash screen is finished.
     */
    fun onSplashComplete()
}
