/*
 * Brings ProfileComponentManagerModule's bindings into any component extending this interface,
 * with @Origin naming that module.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.profile.di.ProfileComponentManagerModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ProfileComponentManagerModule::class)
public interface ComDalvifenCoreDataProfileDiProfileComponentManagerModule :
    ProfileComponentManagerModule
