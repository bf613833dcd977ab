/*
 * Marker type for navigation targets, with no members of its own.
 */
package com.dalvifen.core.presentation.ui.navigation

interface NavigationDestination
