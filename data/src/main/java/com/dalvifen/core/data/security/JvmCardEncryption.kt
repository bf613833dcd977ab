package com.dalvifen.core.data.security

import co.touchlab.kermit.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * JVM/Desktop 카드번호 암호화 구현체
 * AES-256-GCM 알고리즘 사용
 *
 * 보안 정책:
 * - AES/GCM/NoPadding: 인증된 암호화 모드로 데이터 무결성 보장
 * - 12바이트 IV 사용 (GCM 권장 크기) - 랜덤 생성
 * - IV는 암호문 앞에 부착 (복호화 시 필요)
 * - 키는 Java KeyStore PKCS12에서 관리 (파일 시스템 저장)
 * - 저장 포맷: [버전(1바이트)] + [IV(12바이트)] + [Ciphertext + GCM Tag]
 *
 * KeyStore 전략:
 * - 저장 위치: ~/.dalvifen/keystore.p12
 * - 비밀번호 우선순위:
 *   1. local.properties의 dalvifen.keystore.password
 *   2. DALVIFEN_KEYSTORE_PASSWORD 환경변수
 *   3. 자동 생성 비밀번호 (파일에 저장)
 */
@Suppress("TooGenericExceptionCaught")
class JvmCardEncryption : CardEncryption {

    private val keystoreFile: File = File(System.getProperty("user.home"), ".dalvifen/keystore.p12")
    private val keyStore: KeyStore by lazy {
        runBlocking(Dispatchers.IO) {
            // A keystore that fails to load is kept on disk and the error is rethrown, so the key
            // under which card numbers were encrypted is never replaced. Loading waits for the
            // first encrypt or decrypt, which then fails, and the next one tries again.
            KeyStore.getInstance("PKCS12").also { keyStore ->
                if (keystoreFile.exists()) {
                    try {
                        FileInputStream(keystoreFile).use { fis ->
                            keyStore.load(fis, KEYSTORE_PASSWORD)
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so cancellation is not logged as a keystore load failure.
                        throw e
                    } catch (e: Exception) {
                        // If keystore is corrupted or password mismatch, keep the file so the existing key stays recoverable
                        Logger.e(e) { "Failed to load keystore (likely corrupted or password mismatch). Keeping existing keystore file." }
                        throw e
                    }
                } else {
                    // 이후 PKCS12 파일을 저장할 수 있도록 상위 디렉토리를 미리 생성
                    keystoreFile.parentFile?.mkdirs()
                    keyStore.load(null, KEYSTORE_PASSWORD)
                }
            }
        }
    }

    /**
     * Resolved on first encrypt or decrypt. A missing alias creates and persists a new key, so a
     * lost alias silently changes the key.
     */
    private val encryptionKey: SecretKey by lazy {
        if (keyStore.containsAlias(KEY_ALIAS)) {
            keyStore.getKey(KEY_ALIAS, KEY_PASSWORD) as SecretKey
        } else {
            generateAndStoreKey()
        }
    }

    private fun generateAndStoreKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance("AES")
        // SECURITY: Explicitly use SecureRandom
        keyGenerator.init(CardEncryption.AES_KEY_SIZE, SecureRandom())
        val key = keyGenerator.generateKey()

        val entry = KeyStore.SecretKeyEntry(key)
        keyStore.setEntry(
            KEY_ALIAS,
            entry,
            KeyStore.PasswordProtection(KEY_PASSWORD)
        )

        // Writes the whole store over the file. The directory must already exist, which the
        // constructor ensures by calling mkdirs.
        FileOutputStream(keystoreFile).use { fos ->
            keyStore.store(fos, KEYSTORE_PASSWORD)
        }

        return key
    }

    override fun encrypt(plaintext: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")

        // SECURITY: Use SecureRandom explicitly
        val iv = ByteArray(CardEncryption.GCM_IV_SIZE).also {
            // Each encryption needs a fresh IV. Reusing an IV with the same GCM key exposes
            // plaintext and the tag key.
            SecureRandom().nextBytes(it)
        }

        val gcmSpec = GCMParameterSpec(CardEncryption.GCM_TAG_SIZE, iv)
        cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, gcmSpec)

        val bytes = plaintext.toByteArray(Charsets.UTF_8)
        // Output is the ciphertext followed by the 16-byte tag. For example, a 16-digit number
        // gives 1 + 12 + 16 + 16 = 45 bytes, which is 60 Base64 characters.
        val encrypted = cipher.doFinal(bytes)

        // SECURITY: 버전 바이트 + IV + 암호문
        val result = byteArrayOf(CardEncryption.VERSION_ANDROID_GCM) + iv + encrypted

        return Base64.getEncoder().encodeToString(result)
    }

    override fun decrypt(encrypted: String): String {
        val combined = Base64.getDecoder().decode(encrypted)

        // An empty payload is rejected here. Any other short payload fails later, either in
        // copyOfRange or when GCM tag verification rejects it.
        require(combined.isNotEmpty()) { "Invalid encrypted data" }

        // Version check: GCM (0x01)
        // JVM은 Android와 동일한 GCM 포맷 사용하지만, 버전 바이트 포함 여부 확인 필요
        val versionByte = combined[0]
        val ivAndCiphertext = combined.sliceArray(1 until combined.size)

        // Legacy data whose first IV byte happens to be 0x01 takes this branch. Tag verification
        // then fails instead of falling back.
        return if (versionByte == CardEncryption.VERSION_ANDROID_GCM) {
            decryptGCM(ivAndCiphertext)
        } else {
            // 하위 호환: 버전 바이트 없는 구버전 (첫 바이트가 버전이 아닌 경우)
            decryptLegacy(combined)
        }
    }

    /**
     * Expects IV followed by ciphertext and tag, with the version byte already removed. doFinal
     * throws AEADBadTagException on a wrong key or tampered data.
     */
    private fun decryptGCM(combined: ByteArray): String {
        val iv = combined.copyOfRange(0, CardEncryption.GCM_IV_SIZE)
        val ciphertext = combined.copyOfRange(CardEncryption.GCM_IV_SIZE, combined.size)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val gcmSpec = GCMParameterSpec(CardEncryption.GCM_TAG_SIZE, iv)
        cipher.init(Cipher.DECRYPT_MODE, encryptionKey, gcmSpec)

        val decrypted = cipher.doFinal(ciphertext)

        return String(decrypted, Charsets.UTF_8)
    }

    // 하위 호환: 버전 바이트 없는 구버전 복호화
    private fun decryptLegacy(combined: ByteArray): String {
        // Same layout as decryptGCM, but applied to the full decoded payload, which has no version
        // byte.
        val iv = combined.copyOfRange(0, CardEncryption.GCM_IV_SIZE)
        val ciphertext = combined.copyOfRange(CardEncryption.GCM_IV_SIZE, combined.size)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val gcmSpec = GCMParameterSpec(CardEncryption.GCM_TAG_SIZE, iv)
        cipher.init(Cipher.DECRYPT_MODE, encryptionKey, gcmSpec)

        val decrypted = cipher.doFinal(ciphertext)

        return String(decrypted, Charsets.UTF_8)
    }

    companion object {
        /**
         * 32 random bytes become 64 hex characters through "%02x".
         */
        private const val PASSWORD_BYTE_SIZE = 32 // Returns 64-char hex string

        // local.properties 캐시
        private val localProperties: Properties? by lazy {
            // Manual project root resolution for JVM
            val projectRoot = File(System.getProperty("user.dir"))
            // Resolved against the working directory, so the properties file only applies when the
            // app starts from the project root.
            val propertiesFile = File(projectRoot, "local.properties")

            if (propertiesFile.exists()) {
                Properties().also { props ->
                    FileInputStream(propertiesFile).use { props.load(it) }
                }
            } else {
                null
            }
        }

        // Password file for development environment
        private const val PASSWORD_FILE_NAME = ".dalvifen_keystore_pwd"
        private val generatedPasswordFile: File by lazy {
            File(System.getProperty("user.home"), ".dalvifen/$PASSWORD_FILE_NAME")
        }

        // local.properties에서 로드, 없으면 환경변수, 그것도 없으면 자동 생성
        private val KEYSTORE_PASSWORD: CharArray by lazy {
            // 1. local.properties 우선
            localProperties?.getProperty("dalvifen.keystore.password")?.let {
                // Changing the chosen source later makes the existing keystore fail to load, and
                // the next encrypt or decrypt then throws.
                return@lazy it.toCharArray()
            }

            // 2. 환경변수
            System.getenv("DALVIFEN_KEYSTORE_PASSWORD")?.let {
                return@lazy it.toCharArray()
            }

            // 3. 자동 생성 (파일에 저장하여 재사용)
            Logger.withTag("JvmCardEncryption").w {
                "Using auto-generated keystore password from file. " +
                "For production, set DALVIFEN_KEYSTORE_PASSWORD environment variable or add to local.properties"
            }
            // Reused across restarts through the file. Deleting the file orphans the existing
            // keystore.
            getOrGeneratePassword()
        }

        /**
         * Falls back to the keystore password when no key-specific password is set. The key entry
         * was stored under whichever value was in effect, so both must stay stable.
         */
        private val KEY_PASSWORD: CharArray by lazy {
            // 두 개의 비밀번호를 사용할 경우 별도 로드
            localProperties?.getProperty("dalvifen.key.password")?.let {
                return@lazy it.toCharArray()
            }

            System.getenv("DALVIFEN_KEY_PASSWORD")?.let { envKeyPassword ->
                return@lazy envKeyPassword.toCharArray()
            }

            // Keystore와 같은 비밀번호 사용
            KEYSTORE_PASSWORD
        }

        private fun getOrGeneratePassword(): CharArray {
            return if (generatedPasswordFile.exists()) {
                // File exists, read it to ensure consistency across restarts
                generatedPasswordFile.readText().toCharArray()
            } else {
                // Generate new password and save to file (for development only)
                val generated = generateSecurePassword()
                generatedPasswordFile.parentFile?.mkdirs()
                // The file is written before permissions are narrowed, so it is briefly readable
                // with default permissions.
                generatedPasswordFile.writeText(String(generated))
                // Set file permissions to owner read/write only (Unix-like systems)
                generatedPasswordFile.setReadable(false, false)
                generatedPasswordFile.setReadable(true, true)
                generatedPasswordFile.setWritable(false, false)
                generatedPasswordFile.setWritable(true, true)
                generated
            }
        }

        private fun generateSecurePassword(): CharArray {
            // SECURITY: Use SecureRandom for cryptographically strong randomness
            val random = SecureRandom()

            val bytes = ByteArray(PASSWORD_BYTE_SIZE)
            random.nextBytes(bytes)

            // Each byte is formatted as two lowercase hex digits. A negative byte such as -1
            // formats as "ff".
            return bytes.joinToString("") { "%02x".format(it) }.toCharArray()
        }

        private const val KEY_ALIAS = "card_encryption_key"
    }
}
