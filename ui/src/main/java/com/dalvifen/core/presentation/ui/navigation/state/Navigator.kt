/*
 * Defines the navigation API over Route values: pushing, going back, popping to a route class,
 * peeking the stack and checking whether an entry is alive.
 */
package com.dalvifen.core.presentation.ui.navigation.state

import com.dalvifen.core.common.Uuid
import kotlin.reflect.KClass

interface Navigator {
    fun navigate(route: Route)
    /**
     * The popUpTo call runs before navigate(route); if the builder never calls popUpTo, this acts
     * as a plain navigate.
     */
    fun navigate(route: Route, builder: NavOptions.() -> Unit) {
        val options = NavOptions().apply(builder)
        options.popUpToClass?.let { popUpTo(it, options.popUpToInclusive) }
        navigate(route)
    }
    fun goBack(): BackNavigationResult
    fun popUpTo(clazz: KClass<out Route>, inclusive: Boolean)
    fun peekBackStack(): List<Route>
    val currentRoute: Route?
    fun isEntryAlive(id: Uuid): Boolean = false
}
