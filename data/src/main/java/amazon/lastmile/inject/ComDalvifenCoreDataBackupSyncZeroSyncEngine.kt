/*
 * Binds SyncEngine to ZeroSyncEngine for any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.backup.sync.ZeroSyncEngine
import com.dalvifen.core.domain.backup.SyncEngine
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroSyncEngine::class)
public interface ComDalvifenCoreDataBackupSyncZeroSyncEngine {
    /**
     * Returns its argument unchanged, so SyncEngine requests receive the ZeroSyncEngine the graph
     * builds.
     */
    @Provides
    public fun provideZeroSyncEngineSyncEngine(zeroSyncEngine: ZeroSyncEngine): SyncEngine =
        zeroSyncEngine
}
