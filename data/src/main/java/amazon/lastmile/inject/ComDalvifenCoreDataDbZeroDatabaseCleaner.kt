/*
 * Binds DatabaseCleaner to ZeroDatabaseCleaner for any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.db.ZeroDatabaseCleaner
import com.dalvifen.core.domain.db.DatabaseCleaner
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroDatabaseCleaner::class)
public interface ComDalvifenCoreDataDbZeroDatabaseCleaner {
    /**
     * Returns its argument unchanged, so DatabaseCleaner requests receive the ZeroDatabaseCleaner
     * the graph builds.
     */
    @Provides
    public fun provideZeroDatabaseCleanerDatabaseCleaner(zeroDatabaseCleaner: ZeroDatabaseCleaner):
        DatabaseCleaner = zeroDatabaseCleaner
}
