package com.dalvifen.core.desktop

import androidx.lifecycle.ViewModel
import com.dalvifen.core.presentation.ui.navigation.result.ScreenResultKey
import kotlinx.serialization.serializer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class AppComponentTest {
    private class UnregisteredViewModel : ViewModel()

    @Test
    fun `the merged graph hands out its app-scoped entry points`() {
        System.setProperty("app.debug", "true")
        val component = AppComponent::class.create()
        assertTrue(component.appInfo.isDebugBuild)
        System.clearProperty("app.debug")
        assertSame(component.appInfo, component.appInfo)

        // One factory serves as ViewModelFactory and ZeroViewModelProvider; no entry is contributed.
        assertSame<Any>(component.viewModelFactory, component.viewModelProvider)
        assertFailsWith<IllegalArgumentException> { component.viewModelProvider.provide(UnregisteredViewModel::class) }

        val key = ScreenResultKey("picked", serializer<String>())
        component.screenResultStore.put(key, "photo")
        assertSame(component.screenResultStore, component.screenResultStore)
        assertEquals("photo", component.screenResultStore.consume(key))
        assertNull(component.screenResultStore.consume(key))
    }

    @Test
    fun `every app-scoped entry point resolves from the merged graph`() {
        val component = AppComponent::class.create()
        listOf(
            { component.mnemonicGenerator }, { component.deviceKeyGenerator }, { component.backupKeyGenerator },
            { component.messageSigner }, { component.keySealer }, { component.profileEncryptor },
            { component.backupContentEncryptor }, { component.backupAuthHashGenerator }, { component.mfaCodeGenerator },
            { component.authTokenStorage }, { component.backupKeyStorage }, { component.deviceKeyStorage },
            { component.deviceKeyStrengthStore }, { component.userDataStore }, { component.themeRepository },
            { component.apiEnvironmentRepository }, { component.apiUrlProvider }, { component.qrCodeParser },
            { component.deepLinkEvents }, { component.featureFlagManager }, { component.featureFlagProvider },
            { component.fileReader }, { component.fileWriter }, { component.fileRemoteDataSource },
            { component.cardEncryption }, { component.authRepository }, { component.authenticatedHttpClient },
            { component.generateMnemonicUseCase }, { component.registerAccountUseCase },
            { component.loginWithMnemonicUseCase }, { component.loginWithDeviceKeyUseCase },
            { component.deviceRepository }, { component.linkDeviceUseCase }, { component.userStateMonitor },
            { component.accountComponentManager },
        ).forEach { entryPoint -> assertNotNull(entryPoint()) }
    }
}
