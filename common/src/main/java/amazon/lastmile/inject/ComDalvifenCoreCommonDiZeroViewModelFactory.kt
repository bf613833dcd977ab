package amazon.lastmile.inject

import com.dalvifen.core.common.di.ViewModelFactory
import com.dalvifen.core.common.di.ZeroViewModelFactory
import com.dalvifen.core.common.di.ZeroViewModelProvider
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

/**
 * Binds ZeroViewModelFactory as both the ViewModelFactory and the ZeroViewModelProvider
 * implementation.
 */
@Origin(ZeroViewModelFactory::class)
public interface ComDalvifenCoreCommonDiZeroViewModelFactory {
    @Provides
    public fun provideZeroViewModelFactoryViewModelFactory(zeroViewModelFactory: ZeroViewModelFactory):
        ViewModelFactory = zeroViewModelFactory

    @Provides
    public fun provideZeroViewModelFactoryZeroViewModelProvider(zeroViewModelFactory: ZeroViewModelFactory):
        ZeroViewModelProvider = zeroViewModelFactory
}
