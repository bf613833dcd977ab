/*
 * Marker type for navigation destinations; it declares no members.
 */
package com.dalvifen.core.presentation.ui.navigation.state

interface Route
