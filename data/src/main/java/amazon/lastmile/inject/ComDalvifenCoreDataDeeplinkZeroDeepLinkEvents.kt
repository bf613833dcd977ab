/*
 * Binds the common DeepLinkEvents type to ZeroDeepLinkEvents for components extending this
 * interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.common.deeplink.DeepLinkEvents
import com.dalvifen.core.data.deeplink.ZeroDeepLinkEvents
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroDeepLinkEvents::class)
public interface ComDalvifenCoreDataDeeplinkZeroDeepLinkEvents {
    /**
     * Returns its argument unchanged, so DeepLinkEvents requests receive the ZeroDeepLinkEvents
     * the graph builds.
     */
    @Provides
    public fun provideZeroDeepLinkEventsDeepLinkEvents(zeroDeepLinkEvents: ZeroDeepLinkEvents): DeepLinkEvents =
        zeroDeepLinkEvents
}
