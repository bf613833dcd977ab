/*
 * Lets any component extending this interface serve as AccountComponent.Factory.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.account.di.AccountComponent
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin
import software.amazon.lastmile.kotlin.inject.anvil.internal.Subcomponent

@Subcomponent
@Origin(AccountComponent.Factory::class)
public interface ComDalvifenCoreDataAccountDiAccountComponentFactory : AccountComponent.Factory {
    /**
     * Binds the factory type to this instance, so injecting it returns the component itself.
     */
    @Provides
    public fun provideAccountComponentFactory(): AccountComponent.Factory = this
}
