package com.dalvifen.core.presentation.ui.di

import androidx.lifecycle.ViewModel
import com.dalvifen.core.domain.di.ScreenComponent

/**
 * Internal ViewModel that holds a [ScreenComponent].
 */
internal class ScreenComponentHolderViewModel(
    val component: ScreenComponent
) : ViewModel()
