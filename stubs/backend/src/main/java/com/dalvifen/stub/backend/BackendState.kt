// Stand-in for the app's backend server (no such server can be had): everything it knows, kept in
// memory for the life of the process, plus the few members that tests in the same JVM read or set.
package com.dalvifen.stub.backend

import java.util.UUID

/**
 * The server's state. Every request is handled while holding this object's monitor, and the
 * members meant for tests are synchronized on it too.
 */
class BackendState internal constructor(seed: Seed, val baseUrl: String) {
    /** The app catalogue loaded from the seed file. */
    val apps: List<AppInfo> = seed.apps

    /** Data-approval requests; a QR string carries a pending one's [LoginRequest.appId], userCode and expires. */
    val loginRequests: List<LoginRequest> = seed.loginRequests.map {
        LoginRequest(it.appId, it.userCode, now() + it.validMinutes * 60_000, it.browser, it.os, it.ip, it.countryCode)
    }

    class LoginRequest internal constructor(
        val appId: String,
        val userCode: String,
        /** Epoch ms, the QR string's `expires`. */
        val expires: Long,
        internal val browser: String,
        internal val os: String,
        internal val ip: String,
        internal val countryCode: String,
    ) {
        /** `pending` until a profile approves it, then `approved`. */
        var status: String = "pending"
            internal set
        var approvedByProfile: String? = null
            internal set
        var approvedData: Map<String, String> = emptyMap()
            internal set
        /** How many approvals were posted for it, refused ones included. */
        var approvalAttempts = 0
            internal set
    }

    private val accessTokenTtlMillis = 15 * 60_000L
    private val refreshTokenTtlMillis = 30 * 24 * 3_600_000L

    /** The latest email verification code issued for [email] of [profileId], or null. */
    @Synchronized
    fun emailCode(profileId: String, email: String): String? = emailCodes[profileId to email.lowercase()]?.code

    /** What the server stores for [profileId] beyond its API answer (name, gender, date of birth, image URL), or null. */
    @Synchronized
    fun profileFields(profileId: String): Map<String, String?>? = profiles[profileId]?.let {
        mapOf("name" to it.name, "gender" to it.gender, "dateOfBirth" to it.dateOfBirth, "profileImage" to it.profileImage)
    }

    /** Revokes every access token issued so far, as the server may do at any time; refresh tokens stay valid. */
    @Synchronized
    fun revokeAccessTokens() {
        tokens.values.removeAll { it.type == "access" }
    }

    internal class Account(val id: String, val recoveryKey: ByteArray) {
        var mfaPending: String? = null
        var mfaActive: String? = null
        val usedTotpSteps = HashSet<String>()
    }

    internal class Device(val id: String, val accountId: String, val publicKey: ByteArray, val name: String, val createdAt: Long) {
        var lastActive = createdAt
        var revoked = false
    }

    internal class Token(val value: String, val id: String, val type: String, val device: Device, val issuedAt: Long, val expiresAt: Long)

    internal class Nonce(val bytes: ByteArray, val expiresAt: Long)

    internal class Profile(val id: String, val accountId: String, var name: String, val isDefault: Boolean) {
        var firstName: String? = null
        var lastName: String? = null
        var gender: String? = null
        var dateOfBirth: String? = null
        var profileImage: String? = null
        var kycStatus = "unverified"
        var emails: List<ProfileEmail> = emptyList()
    }

    internal class EmailCode(val code: String, val expiresAt: Long) {
        var attempts = 0
    }

    internal class AppSession(
        val id: String, val profileId: String, val app: AppInfo, val deviceId: String, val device: String?,
        val request: LoginRequest, val loggedInTime: Long,
    ) {
        var active = true
    }

    internal class StoredFile(val bytes: ByteArray, val type: String)
    internal class Backup(val accountId: String, val bytes: ByteArray)
    internal class TempUrl(val backup: Pair<String, String>, val expiresAt: Long)
    internal class Expiring(val data: String, val expiresAt: Long)
    internal class KycSession(val profileId: String, val workflowId: String, val token: String)

    internal val accounts = HashMap<String, Account>()
    internal val devices = HashMap<String, Device>()
    internal val tokens = HashMap<String, Token>()
    private val nonces = HashMap<String, MutableList<Nonce>>()
    internal val relays = HashMap<String, Expiring>()
    internal val profiles = HashMap<String, Profile>()
    internal val emailCodes = HashMap<Pair<String, String>, EmailCode>()
    internal val emailSends = HashMap<Pair<String, String>, MutableList<Long>>()
    internal val verifiedEmails = HashSet<Pair<String, String>>()
    internal val sessions = LinkedHashMap<String, AppSession>()
    internal val files = HashMap<String, StoredFile>()
    internal val backups = HashMap<Pair<String, String>, Backup>()
    internal val tempUrls = HashMap<String, TempUrl>()
    internal val kycSessions = HashMap<String, KycSession>()

    internal fun now() = System.currentTimeMillis()

    internal fun accountByRecoveryKey(key: ByteArray) = accounts.values.firstOrNull { it.recoveryKey.contentEquals(key) }

    internal fun activeDevice(key: ByteArray) = devices.values.firstOrNull { !it.revoked && it.publicKey.contentEquals(key) }

    internal fun newAccount(recoveryKey: ByteArray) = Account(UUID.randomUUID().toString(), recoveryKey).also { accounts[it.id] = it }

    internal fun newDevice(accountId: String, key: ByteArray, name: String?): Device {
        val fallback = "device-" + key.take(2).joinToString("") { "%02x".format(it) }
        return Device(UUID.randomUUID().toString(), accountId, key, name?.takeIf { it.isNotBlank() } ?: fallback, now())
            .also { devices[it.id] = it }
    }

    /** A fresh 32-byte nonce for [key], single use, valid for five minutes; at most five stay outstanding. */
    internal fun newNonce(key: ByteArray): ByteArray {
        val list = nonces.getOrPut(StubCrypto.b64(key)) { mutableListOf() }
        list.removeAll { it.expiresAt <= now() }
        while (list.size >= 5) list.removeAt(0)
        return StubCrypto.randomBytes(32).also { list += Nonce(it, now() + 5 * 60_000) }
    }

    /** Uses up the outstanding nonce of [key] that [signedOver] accepts: 410 when none is outstanding, 401 when none matches. */
    internal fun takeNonce(key: ByteArray, signedOver: (ByteArray) -> Boolean) {
        val list = nonces[StubCrypto.b64(key)]?.apply { removeAll { it.expiresAt <= now() } }
        if (list.isNullOrEmpty()) fail(410, "challenge_expired")
        list.remove(list.firstOrNull { signedOver(it.bytes) } ?: fail(401, "invalid_signature"))
    }

    internal fun issue(device: Device, type: String): Token {
        val issuedAt = now()
        val ttl = if (type == "access") accessTokenTtlMillis else refreshTokenTtlMillis
        return Token(StubCrypto.token(), UUID.randomUUID().toString(), type, device, issuedAt, issuedAt + ttl)
            .also { tokens[it.value] = it }
    }

    /** The live token of [type] with this bearer value: unexpired and its device not removed. */
    internal fun token(bearer: String?, type: String): Token? =
        tokens[bearer]?.takeIf { it.type == type && it.expiresAt > now() && !it.device.revoked }

    /** Checks a TOTP code against [secret] (±1 step), each step usable once per account. */
    internal fun useTotp(account: Account, secret: String, code: String): String? {
        val step = StubCrypto.matchingStep(secret, code, now()) ?: return "invalid mfa code"
        return if (account.usedTotpSteps.add("$secret:$step")) null else "mfa code already used"
    }

    /** Issues a six-digit code for (profile, email), valid ten minutes; 429 past five sends in ten minutes. */
    internal fun sendEmailCode(profileId: String, email: String) {
        val key = profileId to email.lowercase()
        val sends = emailSends.getOrPut(key) { mutableListOf() }.apply { removeAll { it < now() - 10 * 60_000 } }
        if (sends.size >= 5) fail(429, "rate_limited")
        sends += now()
        val code = StubCrypto.digits(6)
        emailCodes[key] = EmailCode(code, now() + 10 * 60_000)
        println("[backend-stub] email verification code for $email (profile $profileId): $code")
    }

    /** Null when [code] verifies the email, else the client's `err` value. */
    internal fun checkEmailCode(profileId: String, email: String, code: String): String? {
        val key = profileId to email.lowercase()
        val issued = emailCodes[key] ?: return "invalid_code"
        if (issued.expiresAt <= now()) return "expired_code"
        if (issued.code != code.trim()) {
            if (++issued.attempts >= 5) emailCodes.remove(key)
            return "invalid_code"
        }
        emailCodes.remove(key)
        verifiedEmails += key
        return null
    }
}
