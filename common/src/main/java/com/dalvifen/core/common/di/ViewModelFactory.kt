package com.dalvifen.core.common.di

import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass

/**
 * Factory for creating ViewModels with dependency injection
 */
interface ViewModelFactory {

    /**
     * Create a ViewModel instance for the given creation context.
     * @param viewModelClass The ViewModel class to create
     * @param context The creation context passed to the ViewModel entry
     * @return The created ViewModel instance
     */
    fun <T : ViewModel> create(
        viewModelClass: KClass<T>,
        context: ViewModelCreationContext = ViewModelCreationContext()
    ): T
}
