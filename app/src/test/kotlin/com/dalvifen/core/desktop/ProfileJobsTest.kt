package com.dalvifen.core.desktop

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.deeplink.KycCompletionEvent
import com.dalvifen.core.common.deeplink.KycCompletionStatus
import com.dalvifen.core.data.account.di.AccountComponent
import com.dalvifen.core.domain.app.model.AppDataApprovalRequest
import com.dalvifen.core.domain.app.model.AppDataApprovalResult
import com.dalvifen.core.domain.di.ProfileDependencies
import com.dalvifen.core.domain.email.model.SendVerificationCodeResult
import com.dalvifen.core.domain.email.model.VerifyEmailCodeResult
import com.dalvifen.core.domain.kyc.model.KycStartVerificationResult
import com.dalvifen.core.domain.mfa.model.GenerateMfaCodeResult
import com.dalvifen.core.domain.mfa.model.ProvisionMfaResult
import com.dalvifen.core.domain.profile.model.PhoneNumberOperationResult
import com.dalvifen.core.domain.profile.model.ProfileImageUploadResult
import com.dalvifen.core.domain.qrscanning.QrCodeParseResult
import com.dalvifen.core.domain.wallet.repository.CreateCardRequest
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import org.junit.jupiter.api.AfterEach

/** The jobs of one profile, through the account and profile graphs the start makes for it. */
class ProfileJobsTest : AppJobTest() {
    private lateinit var app: AppComponent
    private lateinit var account: AccountComponent
    private val profileId: Uuid get() = Uuid(account.profileComponentManager.activeProfileId!!)
    private val profile: ProfileDependencies get() = account.profileComponentManager.profileComponent!!
    private val email = "ada@contoso.example"

    /** A new account whose active profile, Ada Lovelace, the server knows. */
    private suspend fun signIn() {
        app = newComponent().follow()
        app.signUp()
        account = app.select(app.newProfile("Main"))
    }

    private suspend fun addVerifiedEmail() {
        account.profileRepository.addEmailToProfile(profileId.value, email, true)
        val verification = account.emailVerificationRepository
        assertEquals(SendVerificationCodeResult.Success, verification.sendVerificationCode(profileId.value, email))
        val code = backend.state.emailCode(profileId.value, email)!!
        assertEquals(VerifyEmailCodeResult.Success, verification.verifyEmailCode(profileId.value, email, code))
    }

    /** Approves the request a scanned QR code names, with the values the profile pre-fills. */
    private suspend fun approve(userCode: String, securityCode: String? = null): AppDataApprovalResult {
        val request = backend.state.loginRequests.single { it.userCode == userCode }
        val scanned = "https://qrlogin.example/auth?appId=${request.appId}&userCode=$userCode&expires=${request.expires}"
        val qr = assertIs<QrCodeParseResult.Success>(app.qrCodeParser.parse(scanned)).data
        val info = profile.appsRepository.fetchAppDataRequestInfo(qr.appId, profileId)!!
        val data = info.fields.associate { it.name to it.value }.filterValues { it.isNotEmpty() }
        return profile.appsRepository.approveDataRequest(AppDataApprovalRequest(profileId, qr.appId, qr.userCode, data, securityCode))
    }

    @AfterEach
    fun clearWorkflowId() {
        System.clearProperty("didit.workflow.id")
    }

    @Test
    fun `an email is added and verified with the code the server sent`() = runJob {
        signIn()
        addVerifiedEmail()
        assertTrue(account.profileRepository.getProfileById(profileId.value)!!.emails.single { it.emailAddress == email }.isVerified)
    }

    @Test
    fun `a phone number is added to the profile`() = runJob {
        signIn()
        assertIs<PhoneNumberOperationResult.Success>(account.profileRepository.addPhoneNumberToProfile(profileId.value, "+15550000001", true))
        assertEquals(listOf("+15550000001"), account.profileRepository.getProfileById(profileId.value)!!.phoneNumbers.map { it.phoneNumber })
    }

    @Test
    fun `a profile image is uploaded and read back`() = runJob {
        signIn()
        val image = home.resolve("avatar.png").toFile().apply { writeBytes(ByteArray(600) { it.toByte() }) }
        val url = assertIs<ProfileImageUploadResult.Success>(account.profileRepository.uploadProfileImage(profileId.value, image.path)).imageUrl
        assertEquals(url, backend.state.profileFields(profileId.value)!!["profileImage"])
        assertContentEquals(image.readBytes(), app.fileRemoteDataSource.downloadImage(url))
    }

    @Test
    fun `a card is added and read back decrypted`() = runJob {
        signIn()
        assertTrue(profile.cardRepository.createCard(CreateCardRequest(profileId, "Ada Lovelace", "5500000000000004", 7, 2031)))
        val card = profile.cardRepository.getProfileCards(profileId).single()
        assertEquals(listOf("5500000000000004", "Ada Lovelace"), listOf(card.cardNumber, card.cardHolderName))
    }

    @Test
    fun `a data request from a QR code is approved with the pre-filled fields and its app is listed`() = runJob {
        signIn()
        addVerifiedEmail()
        assertEquals(AppDataApprovalResult.Success, approve("NWM-4821"))
        val approved = backend.state.loginRequests.single { it.userCode == "NWM-4821" }.approvedData
        assertEquals(mapOf("firstName" to "Ada", "lastName" to "Lovelace", "email" to email, "gender" to "female"), approved)
        assertEquals(listOf("Northwind Market"), profile.appsRepository.observeAppsByProfile(profileId).first().map { it.name })
    }

    @Test
    fun `the profile's sessions are listed and one is ended`() = runJob {
        signIn()
        addVerifiedEmail()
        assertEquals(AppDataApprovalResult.Success, approve("NWM-4821"))
        assertEquals(AppDataApprovalResult.Success, approve("NWM-9160"))
        val sessions = profile.sessionRepository
        val listed = sessions.observeAndRefreshSessions(profileId).first { it.size == 2 }
        assertEquals(setOf("Firefox 128", "Safari 17"), listed.map { it.browser }.toSet())

        assertTrue(sessions.terminateSession(listed[0].id, profileId))
        assertTrue(sessions.refreshSessions(profileId))
        assertEquals(listOf(listed[1].id), sessions.getAllActiveSessions(profileId).map { it.id })
    }

    @Test
    fun `MFA is provisioned and confirmed, and the code it hands out approves an MFA app's request`() = runJob {
        signIn()
        addVerifiedEmail()
        assertEquals(ProvisionMfaResult.Success, account.mfaRepository.provisionProfile(profileId, "Main"))
        val code = assertIs<GenerateMfaCodeResult.Success>(account.mfaRepository.generateCode()).code
        assertEquals(AppDataApprovalResult.Success, approve("CTB-2047", code))
    }

    @Test
    fun `a KYC session is started and its completion comes back as an event`() = runJob {
        System.setProperty("didit.workflow.id", "local-workflow")
        signIn()
        val launch = assertIs<KycStartVerificationResult.Success>(account.kycRepository.startVerification(profileId.value)).launch

        // The vendor's decision sends the browser back to the program's callback.
        backend.state.setKycStatus(profileId.value, "approved")
        val browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
        assertEquals(200, browser.send(HttpRequest.newBuilder(URI(launch.url)).build(), HttpResponse.BodyHandlers.discarding()).statusCode())
        assertEquals(KycCompletionEvent(profileId, KycCompletionStatus.APPROVED), app.deepLinkEvents.kycCompletionEvents.first())
    }
}
