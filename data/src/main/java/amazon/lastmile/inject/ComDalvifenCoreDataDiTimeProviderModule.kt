/*
 * Adds TimeProviderModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.di.TimeProviderModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(TimeProviderModule::class)
public interface ComDalvifenCoreDataDiTimeProviderModule : TimeProviderModule
