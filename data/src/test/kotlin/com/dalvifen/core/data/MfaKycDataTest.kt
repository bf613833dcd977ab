/*
 * Builds ZeroMfaRepository and ZeroKycRepository over the authenticated client, handler, profiles,
 * db and dispatchers inherited from StandInDataTest, and drives them end to end. The first three
 * tests sign in and create profiles through profile(), which registers a profile remotely and
 * stores it locally. They then exercise provisioning, code generation, KYC session start and
 * status updates. The last test swaps in a MockEngine client to feed fixed answers.
 */
package com.dalvifen.core.data

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.crypto.mfa.ZeroMfaCodeGenerator
import com.dalvifen.core.crypto.storage.JvmMfaSecretStorage
import com.dalvifen.core.data.db.room.ZeroTransactionManager
import com.dalvifen.core.data.kyc.config.JvmDiditCallbackUrlProvider
import com.dalvifen.core.data.kyc.config.JvmDiditWorkflowIdProvider
import com.dalvifen.core.data.kyc.datasource.KycRemoteDataSource
import com.dalvifen.core.data.kyc.repository.ZeroKycRepository
import com.dalvifen.core.data.mfa.datasource.MfaRemoteDataSource
import com.dalvifen.core.data.mfa.repository.ZeroMfaRepository
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.createJson
import com.dalvifen.core.data.profile.datasource.ProfileRemoteDataSource
import com.dalvifen.core.data.profile.model.ProfileDataModel
import com.dalvifen.core.domain.kyc.model.KycStartVerificationResult
import com.dalvifen.core.domain.kyc.model.KycVerificationLaunch
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import com.dalvifen.core.domain.mfa.model.GenerateMfaCodeResult
import com.dalvifen.core.domain.mfa.model.ProvisionMfaResult
import com.dalvifen.core.domain.profile.model.CreateProfileParams
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import java.io.IOException
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/**
 * MFA and KYC as the account graph builds them: the secret kept under a temporary user.home, KYC
 * status in a real Room database, the backend stand-in on a free port.
 */
class MfaKycDataTest : StandInDataTest() {
    @AfterTest
    fun clearWorkflowId() {
        // The workflow id is a JVM-wide system property; clearing it after each test keeps the
        // Configuration error case from depending on test order.
        System.clearProperty(WORKFLOW_PROPERTY)
    }

    /** A profile known to the stand-in and stored locally. */
    private suspend fun profile(name: String): Uuid {
        val id = randomUuid()
        // The profile must also exist on the server, so creation there is asserted before the
        // local insert.
        assertIs<NetworkResponse.Success<*>>(ProfileRemoteDataSource(authenticated, handler).createProfile(CreateProfileParams(id, accountId, name)))
        // Stored as UNVERIFIED and not default, with createdAt and updatedAt of 1.
        val row = ProfileDataModel(id, accountId, name, null, null, null, null, null, null, KycVerificationStatus.UNVERIFIED, false, 1, 1)
        assertTrue(profiles.insertProfile(row))
        return id
    }

    /**
     * The time provider is a parameter so a test can hand in a skewed clock.
     */
    private fun mfa(time: TimeProvider = SystemTimeProvider) =
        ZeroMfaRepository(MfaRemoteDataSource(authenticated, handler), JvmMfaSecretStorage(accountId.value, dispatchers), ZeroMfaCodeGenerator(), time)

    /**
     * A test can pass its own HttpClient; the repository writes status through the same profiles
     * source the assertions read.
     */
    private fun kyc(client: HttpClient = authenticated) = ZeroKycRepository(
        KycRemoteDataSource(client, JvmDiditWorkflowIdProvider(), JvmDiditCallbackUrlProvider(), handler),
        profiles, ZeroTransactionManager(db, dispatchers), dispatchers,
    )

    @Test
    fun `MFA is provisioned with the server, and a consumed code is not handed out again`() = runBlocking {
        signIn()
        val id = profile("Main")
        val mfa = mfa()
        assertFalse(mfa.hasSecret())
        assertEquals(ProvisionMfaResult.Success, mfa.provisionProfile(id, "Main"))
        assertTrue(mfa.hasSecret())
        // Provisioning used this window's code; the next code handed out is one the server takes.
        val provisioned = mfa.observeConsumedCode().value!!
        val first = assertIs<GenerateMfaCodeResult.Success>(mfa.generateCode())
        // Strictly later: generateCode does not hand back the window that provisioning already
        // used.
        assertTrue(first.windowStartMillis > provisioned.windowStartMillis)
        val remote = MfaRemoteDataSource(authenticated, handler)
        assertIs<NetworkResponse.Success<*>>(remote.confirm(id.value, first.code))

        mfa.markCodeConsumed(first.code, first.windowStartMillis)
        val second = assertIs<GenerateMfaCodeResult.Success>(mfa.generateCode())
        // Marking the first code consumed moves the next code exactly one 30_000 ms window on.
        assertEquals(first.windowStartMillis + 30_000, second.windowStartMillis)

        assertTrue(mfa.clearSecret())
        // Clearing the secret also drops the consumed-code record, after which generation reports
        // SecretNotFound.
        assertNull(mfa.observeConsumedCode().value)
        assertEquals(GenerateMfaCodeResult.Error.SecretNotFound, mfa.generateCode())
    }

    @Test
    fun `a wrong MFA code is refused and no secret is kept`() = runBlocking {
        signIn()
        val id = profile("Main")
        // A clock ten minutes off generates a code the server refuses.
        val skewed = mfa(object : TimeProvider {
            override fun currentTimeMillis() = System.currentTimeMillis() - 600_000
        })
        // Provisioning fails as Unknown, and the failed attempt leaves no secret behind.
        assertEquals(ProvisionMfaResult.Error.Unknown, skewed.provisionProfile(id, "Main"))
        assertFalse(skewed.hasSecret())
        assertEquals(GenerateMfaCodeResult.Error.SecretNotFound, skewed.generateCode())
    }

    @Test
    fun `a KYC session starts, and the status is kept per profile`() = runBlocking {
        signIn()
        val id = profile("Main")
        val other = profile("Work")
        val kyc = kyc()
        // With the workflow property unset, startVerification returns Error.Configuration.
        assertEquals(KycStartVerificationResult.Error.Configuration, kyc.startVerification(id.value))

        System.setProperty(WORKFLOW_PROPERTY, "local-workflow")
        val launch = assertIs<KycStartVerificationResult.Success>(kyc.startVerification(id.value)).launch
        assertIs<KycVerificationLaunch.Session>(launch)
        // The session URL must sit under the backend's base URL; launch.url serves as the failure
        // message.
        assertTrue(launch.url.startsWith(backend.state.baseUrl + "session/"), launch.url)

        assertTrue(kyc.updateVerificationStatus(id.value, KycVerificationStatus.VERIFIED))
        assertEquals(KycVerificationStatus.VERIFIED, profiles.getProfileById(id)!!.kycStatus)
        // Only the targeted profile changes; the second profile stays UNVERIFIED.
        assertEquals(KycVerificationStatus.UNVERIFIED, profiles.getProfileById(other)!!.kycStatus)
    }

    @Test
    fun `a malformed or incomplete KYC answer and a lost connection are refused`() = runBlocking {
        System.setProperty(WORKFLOW_PROPERTY, "local-workflow")
        // Each startVerification call consumes one answer in order: an HTML body, a success body
        // with a url, and a body with success false.
        val answers = ArrayDeque(listOf("<html>", """{"success":true,"url":"https://verify.didit.me/session/1"}""", """{"success":false}"""))
        // Once the queue is empty, the engine throws IOException, so the fourth call sees a
        // dropped connection.
        val client = HttpClient(MockEngine { if (answers.isEmpty()) throw IOException("connection reset") else respond(answers.removeFirst()) }) {
            install(ContentNegotiation) { json(createJson()) }
        }
        val kyc = kyc(client)
        val id = randomUuid().value
        // As asserted, the HTML body maps to Error.Network, and the three later calls, including
        // the IOException, map to Error.Unknown.
        assertEquals(KycStartVerificationResult.Error.Network, kyc.startVerification(id))
        assertEquals(KycStartVerificationResult.Error.Unknown, kyc.startVerification(id))
        assertEquals(KycStartVerificationResult.Error.Unknown, kyc.startVerification(id))
        assertEquals(KycStartVerificationResult.Error.Unknown, kyc.startVerification(id))
    }

    private companion object {
        const val WORKFLOW_PROPERTY = "didit.workflow.id"
    }
}
