/*
 * Binds JvmBackupKeyStorage as the BackupKeyStorage for kotlin-inject, so any component including
 * this interface supplies that class for BackupKeyStorage.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.storage.BackupKeyStorage
import com.dalvifen.core.crypto.storage.JvmBackupKeyStorage
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = JvmBackupKeyStorage::class)
public interface ComDalvifenCoreCryptoStorageJvmBackupKeyStorage {
  /**
   * Returns the injected instance as is, only widened.
   */
  @Provides
  public fun provideJvmBackupKeyStorageBackupKeyStorage(jvmBackupKeyStorage: JvmBackupKeyStorage): BackupKeyStorage =
      jvmBackupKeyStorage
}
