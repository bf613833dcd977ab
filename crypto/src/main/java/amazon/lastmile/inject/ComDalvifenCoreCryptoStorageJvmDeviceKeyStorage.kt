/*
 * Binds JvmDeviceKeyStorage as the DeviceKeyStorage for kotlin-inject, so any component including
 * this interface supplies that class for DeviceKeyStorage.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.storage.DeviceKeyStorage
import com.dalvifen.core.crypto.storage.JvmDeviceKeyStorage
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = JvmDeviceKeyStorage::class)
public interface ComDalvifenCoreCryptoStorageJvmDeviceKeyStorage {
  /**
   * Returns the injected instance as is, only widened.
   */
  @Provides
  public fun provideJvmDeviceKeyStorageDeviceKeyStorage(jvmDeviceKeyStorage: JvmDeviceKeyStorage): DeviceKeyStorage =
      jvmDeviceKeyStorage
}
