/*
 * Lists two scopes, Feature and Onboarding; no behaviour is attached to either.
 */
package com.dalvifen.core.presentation.ui.navigation

enum class ViewModelScope {
    Feature,

    Onboarding,
}
