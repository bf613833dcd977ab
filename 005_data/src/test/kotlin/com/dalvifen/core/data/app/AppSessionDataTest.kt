package com.dalvifen.core.data.app

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.crypto.storage.JvmDeviceKeyStorage
import com.dalvifen.core.data.StandInDataTest
import com.dalvifen.core.data.app.datasource.AppRemoteDataSource
import com.dalvifen.core.data.app.datasource.ZeroRoomAppLocalDataSource
import com.dalvifen.core.data.app.mapper.toDomain
import com.dalvifen.core.data.app.model.AppDataModel
import com.dalvifen.core.data.app.model.AppDataRequestInfoDataModel
import com.dalvifen.core.data.app.model.AppFieldDataModel
import com.dalvifen.core.data.app.repository.ZeroAppsRepository
import com.dalvifen.core.data.auth.datasource.DeviceLinkingDataSource
import com.dalvifen.core.data.auth.datasource.ZeroRoomKnownDeviceLocalDataSource
import com.dalvifen.core.data.auth.repository.ZeroKnownDeviceRepository
import com.dalvifen.core.data.backup.sync.worker.ZeroRoomSessionsReadWorker
import com.dalvifen.core.data.email.datasource.EmailVerificationRemoteDataSource
import com.dalvifen.core.data.email.repository.ZeroEmailVerificationRepository
import com.dalvifen.core.data.session.datasource.SessionRemoteDataSource
import com.dalvifen.core.data.session.datasource.ZeroRoomSessionDataSource
import com.dalvifen.core.data.session.repository.ZeroSessionRepository
import com.dalvifen.core.domain.app.model.AppDataApprovalRequest
import com.dalvifen.core.domain.app.model.AppDataApprovalResult
import com.dalvifen.core.domain.app.model.ApprovalErrorReason
import com.dalvifen.core.domain.profile.model.CreateProfileParams
import com.dalvifen.core.domain.profile.model.Gender
import com.dalvifen.core.domain.profile.model.ProfileOperationResult
import com.dalvifen.core.domain.user.data.UserData
import com.dalvifen.core.domain.user.state.LoginState
import com.dalvifen.core.domain.user.state.UserStateMonitor
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Connected apps, data approval and app sessions as the profile graph builds them (see
 * [DataLayerTest]).
 */
class AppSessionDataTest : StandInDataTest() {
    private val northwind = "3b0f6a52-8c1e-4d2a-9f47-1c5e8a9d2b61".toUuid()
    private val contoso = "c7d94e13-2a6b-4f80-b5e2-7e19d0a3f845".toUuid()

    // Built as RoomProfilePersistenceModule, AppModule and SessionModule build them.
    private val appsLocal by lazy { ZeroRoomAppLocalDataSource(db, db.appDao(), db.accountUserDao(), dispatchers) }
    private val deviceKeys = JvmDeviceKeyStorage(dispatchers)
    private val apps by lazy {
        ZeroAppsRepository(appsLocal, AppRemoteDataSource(authenticated, deviceKeys, expiredRetryDelay = Duration.ZERO), repository, dispatchers)
    }
    private val sessionsRemote by lazy { SessionRemoteDataSource(authenticated) }
    private val sessions by lazy {
        val knownDevices = ZeroKnownDeviceRepository(
            DeviceLinkingDataSource(authenticated, unauthenticated, handler),
            ZeroRoomKnownDeviceLocalDataSource(db.knownDeviceDao(), dispatchers),
            dispatchers,
        )
        ZeroSessionRepository(ZeroRoomSessionDataSource(db, db.sessionDao(), dispatchers), sessionsRemote, appsLocal, knownDevices, dispatchers)
    }

    /** Signs up with the stand-in and makes a profile (Ada Lovelace, female) with a verified email. */
    private suspend fun signedInProfile(): Uuid {
        deviceKeys.store(signIn())
        val id = randomUuid()
        val params = CreateProfileParams(id, accountId, "Main", "Ada", "Lovelace", Gender.FEMALE)
        assertIs<ProfileOperationResult.Success>(repository.createProfileRemote(params))
        repository.addEmailToProfile(id.value, "ada@x.io", true)
        val verification = ZeroEmailVerificationRepository(EmailVerificationRemoteDataSource(authenticated), emails, transactions)
        verification.sendVerificationCode(id.value, "ada@x.io")
        verification.verifyEmailCode(id.value, "ada@x.io", backend.state.emailCode(id.value, "ada@x.io")!!)
        return id
    }

    private fun request(userCode: String) = backend.state.loginRequests.single { it.userCode == userCode }

    private suspend fun approve(profileId: Uuid, userCode: String, data: Map<String, String>) =
        apps.approveDataRequest(AppDataApprovalRequest(profileId, northwind, userCode, data))

    private suspend fun prefilled(profileId: Uuid): Map<String, String> =
        apps.fetchAppDataRequestInfo(northwind, profileId)!!.fields.associate { it.name to it.value }.filterValues { it.isNotEmpty() }

    @Test
    fun `a data request is filled from the profile, and its approval is recorded with the data sent`() = runBlocking {
        val profileId = signedInProfile()
        val data = prefilled(profileId)
        assertEquals(mapOf("firstName" to "Ada", "lastName" to "Lovelace", "email" to "ada@x.io", "gender" to "female"), data)

        assertEquals(AppDataApprovalResult.Success, approve(profileId, "NWM-4821", data))
        assertEquals("approved" to data, request("NWM-4821").let { it.status to it.approvedData })
        val app = apps.observeAppsByProfile(profileId).first().single()
        assertEquals(listOf("Northwind Market", "market.northwind.example"), listOf(app.name, app.websiteUrl))
        val userData = apps.observeAppWithUserData(profileId, northwind).first()!!.userData!!
        assertEquals(listOf("Ada", "Lovelace", "ada@x.io"), listOf(userData.firstName, userData.lastName, userData.emailAddress))
        assertEquals(Gender.FEMALE, userData.gender)
        assertEquals(data, apps.observeFieldValues(profileId, northwind).first().associate { it.name to it.value })
        assertTrue(apps.updateLastAccessed(profileId, northwind))
        assertFalse(apps.updateLastAccessed(profileId, contoso))
        assertEquals(
            AppDataApprovalResult.Error(ApprovalErrorReason.AlreadyApproved),
            approve(profileId, "NWM-4821", data),
        )
    }

    @Test
    fun `an expired request is sent once more then refused, and incomplete or malformed data is refused`() = runBlocking {
        val profileId = signedInProfile()
        val data = prefilled(profileId)
        assertEquals(AppDataApprovalResult.Error(ApprovalErrorReason.ExpiredRequest), approve(profileId, "NWM-0000", data))
        assertEquals(2, request("NWM-0000").approvalAttempts)

        val missing = approve(profileId, "NWM-7305", data - "lastName")
        assertEquals(AppDataApprovalResult.Error(ApprovalErrorReason.BadRequest("missing required data: lastName")), missing)
        assertEquals(AppDataApprovalResult.Error(ApprovalErrorReason.InvalidRequestData), approve(profileId, "NWM-7305", data + ("last name" to "L")))
        assertEquals("pending" to 1, request("NWM-7305").let { it.status to it.approvalAttempts })
        assertEquals(emptyList(), apps.observeAppsByProfile(profileId).first())

        // A field with neither name nor title is left out instead of failing the whole request.
        val fields = listOf(AppFieldDataModel("", "text"), AppFieldDataModel("Nick name", "TEXT", required = true))
        val info = AppDataRequestInfoDataModel(northwind, "Northwind", requestedData = fields).toDomain()
        assertEquals(listOf("nick_name" to true), info.fields.map { it.name to it.isRequired })
    }

    @Test
    fun `a session refresh keeps the apps with sessions, and ending an app's last session removes it`() = runBlocking {
        val profileId = signedInProfile()
        approve(profileId, "NWM-4821", prefilled(profileId))
        approve(profileId, "NWM-9160", prefilled(profileId))
        // An app whose sessions ended elsewhere.
        appsLocal.upsertApp(AppDataModel(contoso, "Contoso Bank", null, "bank.contoso.example", profileId, 1, 1, 1))

        val refreshed = sessions.observeAndRefreshSessions(profileId).first { it.size == 2 }
        assertEquals(setOf("Safari 17", "Firefox 128"), refreshed.map { it.browser }.toSet())
        assertEquals(listOf(deviceKeys.get()!!.deviceName), refreshed.map { it.deviceName }.distinct())
        assertEquals(listOf(northwind), apps.observeAppsByProfile(profileId).first().map { it.id })

        assertTrue(sessions.terminateSession(refreshed[0].id, profileId))
        assertEquals(listOf(northwind), apps.observeAppsByProfile(profileId).first().map { it.id })
        assertTrue(sessions.terminateSession(refreshed[1].id, profileId))
        assertEquals(emptyList(), apps.observeAppsByProfile(profileId).first())
        assertEquals(emptyList(), sessionsRemote.fetchSessions(profileId.value))

        // The background worker stores the server's sessions of every profile the same way.
        approve(profileId, "NWM-7305", prefilled(profileId))
        appsLocal.upsertApp(AppDataModel(contoso, "Contoso Bank", null, "bank.contoso.example", profileId, 1, 1, 1))
        val state = MutableStateFlow<LoginState>(LoginState.LoggedOut)
        val monitor = object : UserStateMonitor {
            override val state = state
            override suspend fun logout() = Unit
        }
        val worker = ZeroRoomSessionsReadWorker(monitor, sessionsRemote, db, dispatchers)
        assertFalse(worker.readSessions())
        state.value = LoginState.LoggedIn(store.getUserData()!!.let { UserData.AccountOnly(accountId, it.accessToken, it.refreshToken) })
        assertTrue(worker.readSessions())
        assertEquals(listOf("Chrome 126"), sessions.getAllActiveSessions(profileId).map { it.browser })
        assertEquals(listOf(northwind), apps.observeAppsByProfile(profileId).first().map { it.id })
    }
}
