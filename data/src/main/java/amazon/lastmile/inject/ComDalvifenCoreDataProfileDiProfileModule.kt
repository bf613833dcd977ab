/*
 * Adds ProfileModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.profile.di.ProfileModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ProfileModule::class)
public interface ComDalvifenCoreDataProfileDiProfileModule : ProfileModule
