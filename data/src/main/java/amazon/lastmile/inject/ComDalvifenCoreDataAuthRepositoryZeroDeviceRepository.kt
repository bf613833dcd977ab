/*
 * Binds DeviceRepository to ZeroDeviceRepository for any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.repository.ZeroDeviceRepository
import com.dalvifen.core.domain.auth.repository.DeviceRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroDeviceRepository::class)
public interface ComDalvifenCoreDataAuthRepositoryZeroDeviceRepository {
    /**
     * Returns its argument as is, so code asking for DeviceRepository receives the
     * ZeroDeviceRepository the graph builds.
     */
    @Provides
    public fun provideZeroDeviceRepositoryDeviceRepository(zeroDeviceRepository:
            ZeroDeviceRepository): DeviceRepository = zeroDeviceRepository
}
