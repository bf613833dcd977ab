/*
 * Binds JvmAuthTokenStorage as the AuthTokenStorage for kotlin-inject, so any component including
 * this interface supplies that class for AuthTokenStorage.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.storage.AuthTokenStorage
import com.dalvifen.core.crypto.storage.JvmAuthTokenStorage
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = JvmAuthTokenStorage::class)
public interface ComDalvifenCoreCryptoStorageJvmAuthTokenStorage {
  /**
   * Returns the injected instance as is, only widened.
   */
  @Provides
  public fun provideJvmAuthTokenStorageAuthTokenStorage(jvmAuthTokenStorage: JvmAuthTokenStorage): AuthTokenStorage =
      jvmAuthTokenStorage
}
