package com.dalvifen.core.presentation.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.Flow

/**
 * Collects the flow as Compose state starting from [initial], which may be of a wider type than
 * the flow's values (e.g. null for "not loaded yet").
 */
@Composable
fun <T : R, R> Flow<T>.collectAsStateMultiplatform(initial: R): State<R> = collectAsState(initial)
