/*
 * Runs ProtoStore against a real file in a JUnit temporary directory, with stores tied to
 * runTest's backgroundScope. A fresh store must read what an earlier one wrote, and clear must
 * delete the file. An unreadable file must make the strict reads throw, while update still
 * overwrites it.
 */
package com.dalvifen.core.data

import com.dalvifen.core.data.featureflag.store.FeatureFlagOverridesPayload
import com.dalvifen.core.data.store.ProtoStore
import com.dalvifen.core.domain.featureflag.FeatureFlagKey
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.test.runTest
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import org.junit.jupiter.api.io.TempDir

class ProtoStoreTest {
    @TempDir
    lateinit var dir: Path

    private val key = FeatureFlagKey("local_override_test")
    /**
     * A getter, so the path is resolved after JUnit injects dir; a plain initializer would touch
     * the lateinit before it is set.
     */
    private val file get() = dir.resolve("feature_flags.pb").toOkioPath()

    private fun store(scope: CoroutineScope) =
        ProtoStore(FileSystem.SYSTEM, file, FeatureFlagOverridesPayload.serializer(), FeatureFlagOverridesPayload(), scope)

    @Test
    fun `a stored value is read back from the file by a new store, and clear removes it`() = runTest {
        store(backgroundScope).update { it.withOverride(key, true) }
        val reopened = store(backgroundScope)
        assertEquals(mapOf(key to true), reopened.currentValue().toDomainMap())
        reopened.clear()
        assertFalse(FileSystem.SYSTEM.exists(file))
        assertEquals(FeatureFlagOverridesPayload(), store(backgroundScope).currentValue())
    }

    @Test
    fun `an unreadable file fails the strict reads until an update replaces it`() = runTest {
        // Writes two raw bytes that the store is expected to fail to parse.
        FileSystem.SYSTEM.write(file) { write(byteArrayOf(0x0a, 0x7f)) }
        val store = store(backgroundScope)
        assertFailsWith<IllegalStateException> { store.currentValue() }
        assertFailsWith<IllegalStateException> { store.updateAfterInitialized { it.withOverride(key, true) } }
        store.update { it.withOverride(key, false) }
        // A new store reading false shows that update replaced the unreadable file.
        assertEquals(mapOf(key to false), store(backgroundScope).currentValue().toDomainMap())
    }
}
