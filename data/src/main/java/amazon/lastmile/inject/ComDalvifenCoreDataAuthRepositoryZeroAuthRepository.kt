/*
 * Binds AuthRepository to ZeroAuthRepository for any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.repository.ZeroAuthRepository
import com.dalvifen.core.domain.auth.repository.AuthRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroAuthRepository::class)
public interface ComDalvifenCoreDataAuthRepositoryZeroAuthRepository {
    /**
     * Returns the given instance unchanged, so an AuthRepository request receives the
     * ZeroAuthRepository the graph supplies.
     */
    @Provides
    public fun provideZeroAuthRepositoryAuthRepository(zeroAuthRepository: ZeroAuthRepository):
        AuthRepository = zeroAuthRepository
}
