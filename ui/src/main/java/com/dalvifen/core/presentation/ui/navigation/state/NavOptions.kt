/*
 * Gathers popUpTo settings through a builder that Navigator.navigate reads before it navigates; if
 * popUpTo is called more than once, only the last call's values remain.
 */
package com.dalvifen.core.presentation.ui.navigation.state

import kotlin.reflect.KClass

class NavOptions {
    internal var popUpToClass: KClass<out Route>? = null
    internal var popUpToInclusive: Boolean = false

    fun popUpTo(clazz: KClass<out Route>, inclusive: Boolean = false) {
        popUpToClass = clazz
        popUpToInclusive = inclusive
    }
}
