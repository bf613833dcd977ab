/*
 * Binds BackupRepository to ZeroBackupRepository for any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.backup.repository.ZeroBackupRepository
import com.dalvifen.core.domain.backup.repository.BackupRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroBackupRepository::class)
public interface ComDalvifenCoreDataBackupRepositoryZeroBackupRepository {
    /**
     * Returns its argument unchanged, so each request for BackupRepository is served by the
     * ZeroBackupRepository instance the graph builds.
     */
    @Provides
    public fun provideZeroBackupRepositoryBackupRepository(zeroBackupRepository:
            ZeroBackupRepository): BackupRepository = zeroBackupRepository
}
