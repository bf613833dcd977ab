package com.dalvifen.core.common.di

import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass

/**
 * Interface for ViewModel providers.
 */
interface ZeroViewModelProvider {
    /**
     * Provide a ViewModel instance for the given creation context.
     */
    fun <T : ViewModel> provide(
        viewModelClass: KClass<T>,
        context: ViewModelCreationContext = ViewModelCreationContext(),
    ): T
}
