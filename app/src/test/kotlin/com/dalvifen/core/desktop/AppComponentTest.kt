package com.dalvifen.core.desktop

import kotlin.test.Test
import kotlin.test.assertSame
import kotlin.test.assertTrue

class AppComponentTest {
    @Test
    fun `the merged graph hands out one AppInfo`() {
        System.setProperty("app.debug", "true")
        val component = AppComponent::class.create()
        assertTrue(component.appInfo.isDebugBuild)
        assertSame(component.appInfo, component.appInfo)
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
