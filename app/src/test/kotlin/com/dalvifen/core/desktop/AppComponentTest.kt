package com.dalvifen.core.desktop

import androidx.lifecycle.ViewModel
import com.dalvifen.core.presentation.ui.navigation.result.ScreenResultKey
import kotlinx.serialization.serializer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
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
    fun `the crypto entry points resolve from the merged graph, one instance each`() {
        val component = AppComponent::class.create()
        listOf(
            { component.mnemonicGenerator }, { component.deviceKeyGenerator }, { component.backupKeyGenerator },
            { component.messageSigner }, { component.keySealer }, { component.profileEncryptor },
            { component.backupContentEncryptor }, { component.backupAuthHashGenerator }, { component.mfaCodeGenerator },
        ).forEach { entryPoint -> assertSame(entryPoint(), entryPoint()) }
    }
}
