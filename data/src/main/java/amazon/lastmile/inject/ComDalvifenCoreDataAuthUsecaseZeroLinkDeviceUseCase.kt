package amazon.lastmile.inject

import com.dalvifen.core.data.auth.usecase.ZeroLinkDeviceUseCase
import com.dalvifen.core.domain.auth.usecase.LinkDeviceUseCase
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

/**
 * Binds ZeroLinkDeviceUseCase as LinkDeviceUseCase; another provider of that type in
 * the same component would clash.
 */
@Origin(ZeroLinkDeviceUseCase::class)
public interface ComDalvifenCoreDataAuthUsecaseZeroLinkDeviceUseCase {
    /**
     * Returns the injected instance unchanged, so the use case keeps the scope of its
     * implementation.
     */
    @Provides
    public fun provideZeroLinkDeviceUseCaseLinkDeviceUseCase(zeroLinkDeviceUseCase:
            ZeroLinkDeviceUseCase): LinkDeviceUseCase = zeroLinkDeviceUseCase
}
