/*
 * Adds DeviceKeyStrengthModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.di.DeviceKeyStrengthModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(DeviceKeyStrengthModule::class)
public interface ComDalvifenCoreDataAuthDiDeviceKeyStrengthModule : DeviceKeyStrengthModule
