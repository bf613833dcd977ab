/*
 * Binds the crypto DeviceKeyStrengthStore type to ZeroDeviceKeyStrengthStore for any component
 * extending this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.storage.DeviceKeyStrengthStore
import com.dalvifen.core.data.auth.ZeroDeviceKeyStrengthStore
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroDeviceKeyStrengthStore::class)
public interface ComDalvifenCoreDataAuthZeroDeviceKeyStrengthStore {
    /**
     * Returns its argument unchanged, so each DeviceKeyStrengthStore request is served by the
     * ZeroDeviceKeyStrengthStore instance the graph builds.
     */
    @Provides
    public fun provideZeroDeviceKeyStrengthStoreDeviceKeyStrengthStore(zeroDeviceKeyStrengthStore:
            ZeroDeviceKeyStrengthStore): DeviceKeyStrengthStore = zeroDeviceKeyStrengthStore
}
