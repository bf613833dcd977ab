// Stand-in for the app's backend server (no such server can be had): every call the client makes,
// at its path, method and status codes, each answer computed from the request and the stored state.
package com.dalvifen.stub.backend

import com.dalvifen.stub.backend.BackendState.Device
import com.dalvifen.stub.backend.BackendState.Profile
import com.dalvifen.stub.backend.BackendState.Token
import com.dalvifen.stub.backend.StubCrypto.b64
import kotlinx.serialization.json.encodeToJsonElement
import java.net.URLEncoder
import java.util.UUID

internal class Routes(private val state: BackendState) {
    private class Route(val method: String, pattern: String, val handler: (Req) -> Reply) {
        val segments = pattern.split('/')

        fun match(path: List<String>): Map<String, String>? {
            if (path.size != segments.size) return null
            return segments.indices.associate { i ->
                if (segments[i].startsWith("{")) segments[i].trim('{', '}') to path[i]
                else if (segments[i] == path[i]) "" to "" else return null
            }
        }
    }

    private val routes = listOf(
        Route("POST", "users", ::register),
        Route("POST", "auth/challenge", ::challenge),
        Route("POST", "auth/verify", ::verify),
        Route("POST", "auth/recovery", ::recover),
        Route("POST", "tokens/refresh", ::refresh),
        Route("POST", "auth/devices", ::authorizeDevice),
        Route("GET", "auth/devices", ::listDevices),
        Route("DELETE", "auth/devices", ::removeDevice),
        Route("POST", "auth/relay/{linkId}", ::uploadRelay),
        Route("GET", "auth/relay/{linkId}", ::fetchRelay),
        Route("GET", "apps", ::listApps),
        Route("GET", "apps/{appId}", ::getApp),
        Route("POST", "qrapprove", ::approve),
        Route("POST", "files/backup", ::uploadBackup),
        Route("GET", "files/backup/temp-url", ::backupTempUrl),
        Route("GET", "files/backup/download/{token}", ::downloadBackup),
        Route("POST", "files", ::uploadFile),
        Route("GET", "files/{name}", ::downloadFile),
        Route("POST", "emails/code/send", ::sendEmailCode),
        Route("POST", "emails/code/verify", ::verifyEmailCode),
        Route("POST", "users/didit/sessions", ::createKycSession),
        Route("POST", "auth/mfa/setup", ::mfaSetup),
        Route("POST", "auth/mfa/confirm", ::mfaConfirm),
        Route("POST", "users/profiles", ::createProfile),
        Route("GET", "users/profiles/me", ::getProfile),
        Route("PATCH", "users/profiles/me", ::updateProfile),
        Route("GET", "users/profiles/me/sessions", ::listSessions),
        Route("POST", "users/profiles/me/sessions/{sessionId}/terminate", ::terminateSession),
    )

    fun handle(req: Req): Reply {
        val matching = routes.mapNotNull { route -> route.match(req.path)?.let { route to it } }
        val (route, params) = matching.firstOrNull { it.first.method == req.method }
            ?: if (matching.isEmpty()) fail(404, "not_found") else fail(405, "method_not_allowed")
        req.params = params
        return route.handler(req)
    }

    private inline fun <reified T> ok(value: T) = Reply(200, json.encodeToJsonElement(value))
    private fun ok(vararg pairs: Pair<String, Any?>) = Reply(200, obj(*pairs))
    private fun success() = ok("success" to true)

    private fun key(text: String?) = StubCrypto.unb64(text, 32) ?: fail(400, "invalid_public_key")
    private fun signature(text: String) = StubCrypto.unb64(text, 64) ?: fail(400, "invalid_signature")

    /** The caller's access token: 401 when the bearer is missing, unknown, of another type or expired. */
    private fun Req.caller(): Token = state.token(bearer, "access") ?: fail(401, "invalid_token")

    /** The `profileID` profile of the caller's account. */
    private fun Req.profile(caller: Token = caller()): Profile =
        state.profiles[query("profileID")]?.takeIf { it.accountId == caller.device.accountId } ?: fail(404, "profile_not_found")

    private fun tokens(device: Device): Reply {
        fun out(token: Token) = TokenOut(token.id, token.value, device.accountId, token.type, state.baseUrl, token.issuedAt / 1000, token.expiresAt / 1000, token.issuedAt / 1000)
        return ok(TokensOut(out(state.issue(device, "access")), out(state.issue(device, "refresh"))))
    }

    // Accounts, challenges and tokens.

    private fun register(req: Req): Reply {
        val body = req.body<RegisterIn>()
        val recoveryKey = key(body.recoveryPublicKey)
        val deviceKey = key(body.devicePublicKey)
        if (state.accountByRecoveryKey(recoveryKey) != null || state.activeDevice(deviceKey) != null) fail(409, "user_already_exists")
        return tokens(state.newDevice(state.newAccount(recoveryKey).id, deviceKey, body.deviceName))
    }

    private fun challenge(req: Req): Reply {
        val key = key(req.query["publicKey"])
        if (state.activeDevice(key) == null && state.accountByRecoveryKey(key) == null) fail(404, "user_not_found")
        return ok("nonce" to b64(state.newNonce(key)))
    }

    private fun verify(req: Req): Reply {
        val body = req.body<VerifyIn>()
        val key = key(body.publicKey)
        val signature = signature(body.signature)
        state.takeNonce(key) { StubCrypto.verify(key, StubCrypto.authMessage(it, key), signature) }
        val device = state.activeDevice(key) ?: fail(404, "user_not_found")
        device.lastActive = state.now()
        return tokens(device)
    }

    private fun recover(req: Req): Reply {
        val body = req.body<RecoveryIn>()
        val recoveryKey = key(body.recoveryPublicKey)
        val deviceKey = key(body.device.publicKey)
        val signature = signature(body.signature)
        val account = state.accountByRecoveryKey(recoveryKey) ?: fail(404, "user_not_found")
        state.takeNonce(recoveryKey) { StubCrypto.verify(recoveryKey, StubCrypto.recoveryMessage(it, recoveryKey, deviceKey), signature) }
        val existing = state.activeDevice(deviceKey)
        if (existing != null && existing.accountId != account.id) fail(409, "user_already_exists")
        return tokens(existing ?: state.newDevice(account.id, deviceKey, body.device.deviceName))
    }

    private fun refresh(req: Req): Reply {
        val refreshToken = state.token(req.bearer, "refresh") ?: fail(401, "invalid_token")
        val accessToken = state.issue(refreshToken.device, "access")
        return ok(RefreshOut(accessToken.id, accessToken.value, accessToken.device.accountId, accessToken.type, state.baseUrl, accessToken.issuedAt / 1000, accessToken.expiresAt / 1000, accessToken.issuedAt / 1000))
    }

    // Devices and the link relay.

    private fun authorizeDevice(req: Req): Reply {
        val caller = req.caller()
        val body = req.body<LinkIn>()
        val key = key(body.newDevicePublicKey)
        if (body.linkId.isBlank()) fail(400, "missing_link_id")
        val existing = state.activeDevice(key)
        if (existing != null && existing.accountId != caller.device.accountId) fail(409, "device_already_registered")
        // The linking device signs the new device's public key with its own device key.
        val signedByCaller = StubCrypto.unb64(body.signature, 64)?.let { StubCrypto.verify(caller.device.publicKey, key, it) } == true
        if (!signedByCaller) fail(401, "invalid_signature")
        if (existing == null) state.newDevice(caller.device.accountId, key, null)
        return ok()
    }

    private fun accountDevices(caller: Token) = state.devices.values.filter { it.accountId == caller.device.accountId && !it.revoked }

    private fun listDevices(req: Req): Reply =
        ok(DevicesOut(accountDevices(req.caller()).map { DeviceOut(it.id, it.name, b64(it.publicKey), it.createdAt, it.lastActive) }))

    private fun removeDevice(req: Req): Reply {
        val caller = req.caller()
        val name = req.query("deviceName")
        (accountDevices(caller).firstOrNull { it.name == name } ?: fail(404, "device_not_found")).revoked = true
        return ok()
    }

    private fun uploadRelay(req: Req): Reply {
        req.caller()
        state.relays[req.params.getValue("linkId")] = BackendState.Expiring(req.body<RelayData>().data, state.now() + 10 * 60_000)
        return ok()
    }

    private fun fetchRelay(req: Req): Reply {
        val relay = state.relays[req.params.getValue("linkId")]?.takeIf { it.expiresAt > state.now() } ?: fail(404, "not_found")
        return ok(RelayData(relay.data))
    }

    // Apps and data approval.

    private fun app(id: String) = state.apps.firstOrNull { it.id.equals(id, ignoreCase = true) }

    private fun listApps(req: Req): Reply {
        req.profile()
        return ok(state.apps)
    }

    private fun getApp(req: Req): Reply {
        req.profile()
        return ok(app(req.params.getValue("appId")) ?: fail(404, "app_not_found"))
    }

    private fun approve(req: Req): Reply {
        val caller = req.caller()
        val profile = req.profile(caller)
        val body = req.body<ApprovalIn>()
        val app = app(body.appId) ?: fail(404, "app not found")
        val request = state.loginRequests.firstOrNull { it.appId.equals(app.id, ignoreCase = true) && it.userCode == body.userCode }
            ?: fail(404, "login request not found")
        request.approvalAttempts++
        when {
            request.status == "approved" -> fail(409, "request already approved", "reason" to "already_approved")
            request.expires <= state.now() -> fail(410, "request expired", "reason" to "expired")
        }
        val missing = app.requestedData.filter { it.required && body.requestedData[it.key].isNullOrBlank() }
        if (missing.isNotEmpty()) fail(400, "missing required data: " + missing.joinToString { it.key })
        for (field in app.requestedData.filter { it.type.equals("email", ignoreCase = true) }) {
            val email = body.requestedData[field.key]?.takeIf { it.isNotBlank() } ?: continue
            if (app.restrictEmailDomain && !email.substringAfterLast('@').equals(app.emailDomain, ignoreCase = true)) {
                fail(400, "email domain must be ${app.emailDomain}")
            }
            if ((profile.id to email.lowercase()) !in state.verifiedEmails) fail(400, "email not verified")
        }
        if (app.multiFactorEnabled) {
            val account = state.accounts.getValue(caller.device.accountId)
            val secret = account.mfaActive ?: fail(400, "mfa is not set up for this account")
            val code = body.mfaCode?.takeIf { it.isNotBlank() } ?: fail(400, "mfa code required")
            state.useTotp(account, secret, code)?.let { fail(400, it) }
        }
        request.status = "approved"
        request.approvedByProfile = profile.id
        request.approvedData = body.requestedData
        val id = UUID.randomUUID().toString()
        state.sessions[id] = BackendState.AppSession(id, profile.id, app, caller.device.id, body.device ?: caller.device.name, request, state.now())
        return success()
    }

    private fun listSessions(req: Req): Reply {
        val profile = req.profile()
        return ok(state.sessions.values.filter { it.profileId == profile.id && it.active }.map {
            SessionOut(
                it.id, SessionAppOut(it.app.id, it.app.name, it.app.domainName.orEmpty(), it.app.profileImage),
                it.request.browser, it.request.countryCode, it.deviceId, it.device, it.request.ip, it.loggedInTime, it.request.os,
            )
        })
    }

    private fun terminateSession(req: Req): Reply {
        val profile = req.profile()
        val session = state.sessions[req.params.getValue("sessionId")]?.takeIf { it.profileId == profile.id && it.active }
            ?: fail(404, "session_not_found")
        session.active = false
        return success()
    }

    // Files and backups.

    private fun uploadFile(req: Req): Reply {
        req.profile()
        val part = req.part("file")
        if (part.bytes.size > 10_485_760) fail(413, "file_too_large")
        val images = listOf("jpg", "jpeg", "png", "webp", "gif", "heic")
        val ext = listOfNotNull(part.filename?.substringAfterLast('.', ""), part.type?.substringAfter("image/"))
            .map { it.lowercase() }.firstOrNull { it in images } ?: "jpg"
        val name = "${StubCrypto.token()}.$ext"
        state.files[name] = BackendState.StoredFile(part.bytes, part.type ?: "image/$ext")
        return ok("url" to state.baseUrl + "files/" + name)
    }

    private fun downloadFile(req: Req): Reply {
        val file = state.files[req.params.getValue("name")] ?: fail(404, "not_found")
        return Reply(200, file.bytes, file.type)
    }

    private fun uploadBackup(req: Req): Reply {
        val caller = req.caller()
        val hash = req.query("hash")
        val part = req.part("file")
        val filename = part.filename?.takeIf { it.isNotBlank() } ?: fail(400, "missing_filename")
        if (state.backups[hash to filename]?.let { it.accountId != caller.device.accountId } == true) fail(403, "forbidden")
        state.backups[hash to filename] = BackendState.Backup(caller.device.accountId, part.bytes)
        return ok()
    }

    private fun backupTempUrl(req: Req): Reply {
        val caller = req.caller()
        val backup = req.query("hash") to req.query("filename")
        if (state.backups[backup]?.accountId != caller.device.accountId) fail(404, "backup_not_found")
        val token = StubCrypto.token()
        state.tempUrls[token] = BackendState.TempUrl(backup, state.now() + 5 * 60_000)
        return ok("url" to state.baseUrl + "files/backup/download/" + token)
    }

    private fun downloadBackup(req: Req): Reply {
        val temp = state.tempUrls[req.params.getValue("token")] ?: fail(404, "not_found")
        if (temp.expiresAt <= state.now()) fail(410, "url_expired")
        val backup = state.backups[temp.backup] ?: fail(404, "backup_not_found")
        return Reply(200, backup.bytes, "application/octet-stream")
    }

    // Emails.

    private fun sendEmailCode(req: Req): Reply {
        val profile = req.profile()
        val email = req.body<EmailIn>().email.trim()
        if ('@' !in email) fail(400, "invalid_email")
        state.sendEmailCode(profile.id, email)
        return success()
    }

    private fun verifyEmailCode(req: Req): Reply {
        val profile = req.profile()
        val body = req.body<EmailIn>()
        val error = state.checkEmailCode(profile.id, body.email.trim(), body.code ?: fail(400, "missing_code"))
        return if (error == null) success() else ok("success" to false, "err" to error)
    }

    // KYC.

    private fun createKycSession(req: Req): Reply {
        val profile = req.profile()
        val body = req.body<KycIn>()
        val workflowId = body.workflowId?.takeIf { it.isNotBlank() } ?: fail(400, "missing_workflow_id")
        val sessionId = UUID.randomUUID().toString()
        val session = BackendState.KycSession(profile.id, workflowId, StubCrypto.token())
        state.kycSessions[sessionId] = session
        val url = state.baseUrl + "session/" + sessionId
        return ok(
            "success" to true, "session_id" to sessionId, "sessionId" to sessionId,
            "session_token" to session.token, "sessionToken" to session.token, "url" to url,
            "workflow_id" to workflowId, "workflowId" to workflowId, "vendor_data" to profile.id, "vendorData" to profile.id,
        )
    }

    // MFA.

    private fun mfaSetup(req: Req): Reply {
        val caller = req.caller()
        val profile = req.profile(caller)
        val accountName = req.query["accountName"]?.takeIf { it.isNotBlank() } ?: profile.name
        val secret = StubCrypto.base32(StubCrypto.randomBytes(20))
        state.accounts.getValue(caller.device.accountId).mfaPending = secret
        val label = URLEncoder.encode("DalviFen:$accountName", Charsets.UTF_8).replace("+", "%20")
        return ok(
            "secret" to secret, "accountName" to accountName,
            "otpauthUrl" to "otpauth://totp/$label?secret=$secret&issuer=DalviFen&algorithm=SHA1&digits=6&period=30",
        )
    }

    private fun mfaConfirm(req: Req): Reply {
        val caller = req.caller()
        req.profile(caller)
        val account = state.accounts.getValue(caller.device.accountId)
        val secret = account.mfaPending ?: account.mfaActive ?: fail(400, "mfa_not_set_up")
        state.useTotp(account, secret, req.body<CodeIn>().code)?.let { fail(400, it) }
        account.mfaActive = secret
        account.mfaPending = null
        return success()
    }

    // Profiles.

    private fun profileOut(profile: Profile) = ProfileOut(
        profile.id, profile.firstName, profile.lastName, profile.profileImage, profile.kycStatus,
        profile.emails.map { ProfileEmail(it.value, it.isPrimary, (profile.id to it.value.lowercase()) in state.verifiedEmails) },
    )

    private fun createProfile(req: Req): Reply {
        val caller = req.caller()
        val id = req.query("profileID")
        runCatching { UUID.fromString(id) }.getOrNull() ?: fail(400, "invalid_profile_id")
        val body = req.body<ProfileIn>()
        if (body.id != null && !body.id.equals(id, ignoreCase = true)) fail(400, "profile_id_mismatch")
        val existing = state.profiles[id]
        if (existing != null && existing.accountId != caller.device.accountId) fail(409, "profile_exists")
        val profile = existing ?: Profile(id, caller.device.accountId, body.name.orEmpty(), body.isDefault).apply {
            firstName = body.firstName
            lastName = body.lastName
            gender = body.gender
            dateOfBirth = body.dateOfBirth
            state.profiles[id] = this
        }
        return ok(profileOut(profile))
    }

    private fun getProfile(req: Req): Reply = ok(profileOut(req.profile()))

    private fun updateProfile(req: Req): Reply {
        val profile = req.profile()
        val body = req.body<ProfilePatchIn>()
        body.firstName?.let { profile.firstName = it }
        body.lastName?.let { profile.lastName = it }
        body.avatarUrl?.let { profile.profileImage = it }
        body.emails?.let { profile.emails = it }
        return success()
    }
}
