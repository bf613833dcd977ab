/*
 * Builds a NavEntryDecorator from a pop callback and a composable wrapper, letting callers omit
 * the callback.
 */
package com.dalvifen.core.presentation.ui.navigation.internal

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavEntryDecorator

/**
 * The default onPop ignores its argument, so popping an entry runs nothing here.
 */
internal fun <T : Any> navEntryDecorator(
    onPop: (Any) -> Unit = { _ -> },
    decorator: @Composable ((NavEntry<T>) -> Unit),
): NavEntryDecorator<T> = NavEntryDecorator(onPop, decorator)
