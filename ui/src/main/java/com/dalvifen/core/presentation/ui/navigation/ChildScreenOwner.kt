/*
 * Gives a child screen its own ViewModel store, lifecycle and saved-state registry. ViewModels,
 * including ones with a SavedStateHandle, can then be created and cleared apart from the host. The
 * init block attaches and restores the registry, enables saved-state handles and moves the
 * lifecycle to CREATED. close later destroys the lifecycle and clears the store.
 */
package com.dalvifen.core.presentation.ui.navigation

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.SAVED_STATE_REGISTRY_OWNER_KEY
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.VIEW_MODEL_STORE_OWNER_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.enableSavedStateHandles
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.randomUuid

internal class ChildScreenOwner(
    val id: Uuid = randomUuid(),
) : ViewModelStoreOwner, SavedStateRegistryOwner, HasDefaultViewModelProviderFactory {
    override val viewModelStore: ViewModelStore = ViewModelStore()
    /**
     * createUnsafe skips the main-thread checks that a normal LifecycleRegistry makes.
     */
    override val lifecycle: LifecycleRegistry = LifecycleRegistry.createUnsafe(this)

    private val controller = SavedStateRegistryController.create(this)
    override val savedStateRegistry: SavedStateRegistry
        get() = controller.savedStateRegistry

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory =
        SavedStateViewModelFactory()
    /**
     * Each read builds fresh extras pointing both keys at this owner, which
     * SavedStateViewModelFactory needs to create a SavedStateHandle.
     */
    override val defaultViewModelCreationExtras: MutableCreationExtras
        get() = MutableCreationExtras().apply {
            set(SAVED_STATE_REGISTRY_OWNER_KEY, this@ChildScreenOwner)
            set(VIEW_MODEL_STORE_OWNER_KEY, this@ChildScreenOwner)
        }

    init {
        controller.performAttach()
        // Restoring with null starts the registry with no saved state.
        controller.performRestore(null)
        enableSavedStateHandles()
        lifecycle.currentState = Lifecycle.State.CREATED
    }

    var isAlive = true
        private set

    fun close() {
        // Repeated calls do nothing, so the store is cleared only once.
        if (!isAlive) return
        isAlive = false
        lifecycle.currentState = Lifecycle.State.DESTROYED
        viewModelStore.clear()
    }
}
