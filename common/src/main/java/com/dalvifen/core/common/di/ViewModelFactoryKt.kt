package com.dalvifen.core.common.di

import androidx.lifecycle.ViewModel

/**
 * Convenience extension for creating ViewModels with type safety
 */
inline fun <reified T : ViewModel> ViewModelFactory.create(): T {
    // The reified type lets callers omit the class argument; the default creation context is used.
    return create(T::class)
}
