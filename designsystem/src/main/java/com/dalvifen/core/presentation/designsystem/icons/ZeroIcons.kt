/*
 * Declares ZeroIcons as an object whose body has no members.
 */
package com.dalvifen.core.presentation.designsystem.icons

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
object ZeroIcons
