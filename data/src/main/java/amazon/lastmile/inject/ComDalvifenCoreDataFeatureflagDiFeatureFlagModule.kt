/*
 * Adds FeatureFlagModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.featureflag.di.FeatureFlagModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(FeatureFlagModule::class)
public interface ComDalvifenCoreDataFeatureflagDiFeatureFlagModule : FeatureFlagModule
