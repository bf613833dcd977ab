/*
 * Tests the file-backed JVM storages for a device identity, auth tokens, a backup key pair and
 * per-account MFA secrets. Before each test the "user.home" property is pointed at a JUnit temp
 * folder and restored afterwards, so every file lands in an isolated ".dalvifen" folder. Fresh
 * storage instances read back what another instance wrote, which shows the state lives on disk,
 * not in memory.
 */
package com.dalvifen.core.crypto.storage

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.crypto.keys.ZeroBackupKeyGenerator
import com.dalvifen.core.crypto.keys.ZeroDeviceKeyGenerator
import com.dalvifen.core.crypto.mnemonic.ZeroMnemonicGenerator
import java.io.File
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

class StorageTest {
    @TempDir
    lateinit var home: Path
    /**
     * Holds the real home so restoreHome can put the property back after each test.
     */
    private var realHome: String? = null
    /**
     * Folder where the tests look for the files the storages write.
     */
    private val dir get() = File(home.toFile(), ".dalvifen")

    /**
     * Main dispatchers map to Unconfined because a plain JVM test has no main loop; io and default
     * keep the real pools.
     */
    private object TestDispatchers : DispatcherProvider {
        override val main = Dispatchers.Unconfined
        override val mainImmediate = Dispatchers.Unconfined
        override val io = Dispatchers.IO
        override val default = Dispatchers.Default
        override val unconfined = Dispatchers.Unconfined
    }

    @BeforeTest
    fun pointHomeAtTemp() {
        realHome = System.getProperty("user.home")
        System.setProperty("user.home", home.toString())
    }

    @AfterTest
    fun restoreHome() {
        System.setProperty("user.home", realHome)
    }

    @Test
    fun `a device identity is stored encrypted and loaded back`() = runBlocking {
        val storage = JvmDeviceKeyStorage(TestDispatchers)
        assertFalse(storage.hasKey())
        assertNull(storage.get())
        val key = ZeroDeviceKeyGenerator().generate()
        assertTrue(storage.store(key))
        assertTrue(storage.hasKey())
        // The stored timestamp keeps only milliseconds, so the expected key is truncated, e.g.
        // 1.234567 s becomes 1.234 s.
        val atMillis = key.copy(createdAt = Instant.fromEpochMilliseconds(key.createdAt.toEpochMilliseconds()))
        assertEquals(atMillis, JvmDeviceKeyStorage(TestDispatchers).get())
        // ISO-8859-1 maps each byte to one char, so a plaintext deviceId anywhere in the file
        // would be found.
        assertFalse(File(dir, "device_key.enc").readText(Charsets.ISO_8859_1).contains(key.deviceId))

        // The key file without its secret does not open.
        val secret = File(dir, "device_key.secret").readBytes()
        File(dir, "device_key.secret").delete()
        assertNull(storage.get())
        File(dir, "device_key.secret").writeBytes(secret)
        assertEquals(atMillis, storage.get())

        // Bumps byte 50 of the encrypted file; get returns null, so tampering is rejected instead
        // of yielding a corrupt key.
        File(dir, "device_key.enc").apply { writeBytes(readBytes().also { it[50] = (it[50] + 1).toByte() }) }
        assertNull(storage.get())
        assertTrue(storage.delete())
        assertFalse(storage.hasKey())
    }

    @Test
    fun `auth tokens are stored, loaded and deleted, and an unreadable file is dropped`() = runBlocking {
        val storage = JvmAuthTokenStorage(TestDispatchers)
        assertNull(storage.get())
        assertTrue(storage.store("""{"accessToken":"a","refreshToken":"r"}"""))
        assertTrue(storage.hasTokens())
        assertEquals("""{"accessToken":"a","refreshToken":"r"}""", JvmAuthTokenStorage(TestDispatchers).get())
        assertTrue(storage.delete())
        assertFalse(storage.hasTokens())

        storage.store("t")
        // Overwrites the token file with 40 zero bytes; get then returns null and removes the
        // file.
        File(dir, "auth_tokens.enc").writeBytes(ByteArray(40))
        assertNull(storage.get())
        assertFalse(File(dir, "auth_tokens.enc").exists())
    }

    @Test
    fun `the backup key pair is stored, loaded and deleted`() = runBlocking {
        val storage = JvmBackupKeyStorage(TestDispatchers)
        val mnemonics = ZeroMnemonicGenerator()
        val keyPair = ZeroBackupKeyGenerator(mnemonics).deriveFromMnemonic(mnemonics.generate())
        assertFalse(storage.hasKey())
        assertTrue(storage.store(keyPair))
        assertEquals(keyPair, JvmBackupKeyStorage(TestDispatchers).get())
        assertTrue(storage.delete())
        assertNull(storage.get())
    }

    @Test
    fun `an MFA secret is staged, promoted and kept per account`() = runBlocking {
        val storage = JvmMfaSecretStorage("account-1", TestDispatchers)
        assertTrue(storage.storePending("GEZDGNBVGY3TQOJQ"))
        // A pending secret stays invisible to get until it is promoted.
        assertNull(storage.get())
        assertTrue(storage.promotePending())
        assertEquals("GEZDGNBVGY3TQOJQ", storage.get())
        // A second promote returns false because nothing is pending any more.
        assertFalse(storage.promotePending())
        // Secrets are kept per account id, so another account sees nothing.
        assertNull(JvmMfaSecretStorage("account-2", TestDispatchers).get())

        assertTrue(storage.storePending("NEWSECRET"))
        // Dropping a new pending secret leaves the promoted one untouched.
        assertTrue(storage.deletePending())
        assertEquals("GEZDGNBVGY3TQOJQ", storage.get())
        assertTrue(storage.delete())
        assertFalse(storage.hasSecret())
    }
}
