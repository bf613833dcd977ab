/*
 * Binds KnownDeviceRepository to ZeroKnownDeviceRepository for any component that extends this
 * interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.repository.ZeroKnownDeviceRepository
import com.dalvifen.core.domain.auth.repository.KnownDeviceRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroKnownDeviceRepository::class)
public interface ComDalvifenCoreDataAuthRepositoryZeroKnownDeviceRepository {
    /**
     * Returns its argument unchanged, so each request for KnownDeviceRepository is served by the
     * ZeroKnownDeviceRepository instance the graph builds.
     */
    @Provides
    public fun provideZeroKnownDeviceRepositoryKnownDeviceRepository(zeroKnownDeviceRepository:
            ZeroKnownDeviceRepository): KnownDeviceRepository = zeroKnownDeviceRepository
}
