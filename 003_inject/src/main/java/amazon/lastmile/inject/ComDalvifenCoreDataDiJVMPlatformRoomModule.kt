package amazon.lastmile.inject

import com.dalvifen.core.data.di.JVMPlatformRoomModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

/**
 * Extending JVMPlatformRoomModule pulls its bindings into whichever component merges this type.
 */
@Origin(JVMPlatformRoomModule::class)
public interface ComDalvifenCoreDataDiJVMPlatformRoomModule : JVMPlatformRoomModule
