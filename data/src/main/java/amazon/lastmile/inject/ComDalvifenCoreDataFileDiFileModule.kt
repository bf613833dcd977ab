/*
 * Adds FileModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.file.di.FileModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(FileModule::class)
public interface ComDalvifenCoreDataFileDiFileModule : FileModule
