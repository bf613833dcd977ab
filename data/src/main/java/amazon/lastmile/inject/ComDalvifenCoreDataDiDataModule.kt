/*
 * Adds DataModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.di.DataModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(DataModule::class)
public interface ComDalvifenCoreDataDiDataModule : DataModule
