/*
 * Binds MfaRepository to ZeroMfaRepository for any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.mfa.repository.ZeroMfaRepository
import com.dalvifen.core.domain.mfa.repository.MfaRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroMfaRepository::class)
public interface ComDalvifenCoreDataMfaRepositoryZeroMfaRepository {
    /**
     * Returns its argument unchanged, so MfaRepository requests receive the ZeroMfaRepository the
     * graph builds.
     */
    @Provides
    public fun provideZeroMfaRepositoryMfaRepository(zeroMfaRepository: ZeroMfaRepository):
        MfaRepository = zeroMfaRepository
}
