/*
 * Tells the caller of goBack whether the app handled back itself or the host may finish.
 */
package com.dalvifen.core.presentation.ui.navigation.state

enum class BackNavigationResult {
    HandledInApp,
    AllowHostToFinish
}
