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
}
