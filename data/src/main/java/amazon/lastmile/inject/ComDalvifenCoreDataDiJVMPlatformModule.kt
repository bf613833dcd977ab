/*
 * Adds JVMPlatformModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.di.JVMPlatformModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(JVMPlatformModule::class)
public interface ComDalvifenCoreDataDiJVMPlatformModule : JVMPlatformModule
