/*
 * Maps a requested ViewModel class to an injected entry and builds the instance through that
 * entry. The entries are indexed once, at construction. create looks up the class, runs the entry
 * with the caller's context, checks the exact runtime class and wraps any failures. provide simply
 * delegates to create.
 */
package com.dalvifen.core.common.di

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import co.touchlab.kermit.Logger
import java.util.concurrent.CancellationException
import kotlin.reflect.KClass
import me.tatarka.inject.annotations.Inject
import software.amazon.lastmile.kotlin.inject.anvil.ContributesBinding
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Implementation of ViewModelFactory backed by the generated app-level
 * ViewModel entries of the AppScope dependency graph. It is also the app's
 * ZeroViewModelProvider: provide is create under that interface's name.
 * With no entry contributed to the graph, kotlin-inject uses the empty default.
 */
@Inject
@SingleIn(AppScope::class)
@ContributesBinding(AppScope::class, boundType = ViewModelFactory::class)
@ContributesBinding(AppScope::class, boundType = ZeroViewModelProvider::class)
class ZeroViewModelFactory(
    entries: Set<ViewModelEntry> = emptySet(),
) : ViewModelFactory, ZeroViewModelProvider {
    /**
     * This map is built once from the injected set. If two entries share a kclass, associateBy
     * keeps the last one, and lookup matches only the exact class.
     */
    private val entriesByClass: Map<KClass<out ViewModel>, ViewModelEntry> =
        entries.associateBy { it.kclass }

    override fun <T : ViewModel> create(
        viewModelClass: KClass<T>,
        context: ViewModelCreationContext,
    ): T {
        Logger.d(TAG) { "Creating ViewModel: ${viewModelClass.simpleName}" }

        val entry = entriesByClass[viewModelClass]
        // A missing entry is thrown outside the try block, so it reaches the caller as an
        // IllegalArgumentException listing the available classes and is not rewrapped.
        if (entry == null) {
            val availableViewModels = entriesByClass.keys.joinToString { it.simpleName ?: "Unknown" }
            Logger.e(TAG) { "ViewModel not found: ${viewModelClass.simpleName}. Available: $availableViewModels" }
            throw IllegalArgumentException(
                "Missing app-level ViewModel entry for ${viewModelClass.displayName()}. " +
                    "Expected a generated @ContributesViewModel(AppScope::class) pre-auth entry. " +
                    "Available: $availableViewModels",
            )
        }

        return try {
            val instance = entry.create(context)
            // This requires the exact class, so an entry that returns a subclass fails here. The
            // generic catch below then rewraps that IllegalStateException.
            check(instance::class == viewModelClass) {
                "Generated app-level ViewModel entry for ${viewModelClass.displayName()} returned ${instance::class.displayName()}"
            }
            @Suppress("UNCHECKED_CAST")
            val typedInstance = instance as T
            Logger.d(TAG) { "Successfully created ViewModel: ${viewModelClass.simpleName}" }
            typedInstance
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so the next handler does not turn it into an
            // IllegalStateException.
            throw e
        } catch (e: Exception) {
            Logger.e(TAG, e) { "Failed to create ViewModel: ${viewModelClass.simpleName}" }
            throw IllegalStateException("Failed to create ViewModel ${viewModelClass.simpleName}: ${e.message}", e)
        }
    }

    override fun <T : ViewModel> provide(
        viewModelClass: KClass<T>,
        context: ViewModelCreationContext,
    ): T = create(viewModelClass, context)

    private companion object {
        private const val TAG = "ZeroViewModelFactory"
    }
}
