/*
 * Pairs an app with its user data, which may be null.
 */
package com.dalvifen.core.domain.app.model

data class AppWithUserData(
    val app: App,
    val userData: AppUserData?
)
