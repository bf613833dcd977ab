/*
 * Tests the profile data layer against a real Room database under a temporary home and a local
 * backend on a free port. It covers local profile updates, encrypted card storage, remote profile
 * creation with image upload and sync, and email verification codes. The base test supplies the
 * repository, database, writer, transactions and dispatchers. Tests that need the server call
 * signIn first, while local ones only use newProfile. Some tests build further repositories over
 * the same database, so what one writes the other reads.
 */
package com.dalvifen.core.data.profile

import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.email.datasource.EmailVerificationRemoteDataSource
import com.dalvifen.core.data.email.repository.ZeroEmailVerificationRepository
import com.dalvifen.core.data.security.CardEncryption
import com.dalvifen.core.data.security.JvmCardEncryption
import com.dalvifen.core.data.StandInDataTest
import com.dalvifen.core.data.user.datasource.RoomCardDataSource
import com.dalvifen.core.data.user.repository.ZeroCardRepository
import com.dalvifen.core.domain.email.model.SendVerificationCodeResult
import com.dalvifen.core.domain.email.model.VerifyEmailCodeResult
import com.dalvifen.core.domain.profile.model.CreateProfileParams
import com.dalvifen.core.domain.profile.model.EmailOperationResult
import com.dalvifen.core.domain.profile.model.Gender
import com.dalvifen.core.domain.profile.model.Profile
import com.dalvifen.core.domain.profile.model.ProfileImageUploadResult
import com.dalvifen.core.domain.profile.model.ProfileOperationResult
import com.dalvifen.core.domain.profile.model.ProfileSyncResult
import com.dalvifen.core.domain.profile.model.UpdateProfileParams
import com.dalvifen.core.domain.wallet.repository.CreateCardRequest
import java.io.File
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/**
 * The profile part of the data layer as the account graph builds it: Room sources on a real
 * database under a temporary user.home, and the backend stand-in on a free port for remote calls.
 */
class ProfileDataTest : StandInDataTest() {
    /**
     * Creates a local profile with a random id, FEMALE and 01/02/1990; assertIs fails the test
     * unless the result is Success, and then yields its profile.
     */
    private suspend fun newProfile(name: String = "Main"): Profile {
        val params = CreateProfileParams(randomUuid(), accountId, name, gender = Gender.FEMALE, dateOfBirth = "01/02/1990")
        return assertIs<ProfileOperationResult.Success>(repository.createProfile(params)).profile
    }

    @Test
    fun `an update with a blank name is rejected and a valid one keeps the fields it leaves out`() = runBlocking {
        val id = newProfile().id.value
        // A name of only whitespace is refused, as is an id with no stored profile.
        assertFalse(repository.updateProfile(id, UpdateProfileParams(name = " ", emails = emptyList())))
        assertFalse(repository.updateProfile(randomUuid().value, UpdateProfileParams(name = "Other", emails = emptyList())))
        // Name and date of birth are left out here, so the stored values Main and 01/02/1990 must
        // remain while first name and gender change.
        assertTrue(repository.updateProfile(id, UpdateProfileParams(firstName = "Ada", gender = Gender.MALE, emails = emptyList())))
        val stored = repository.getProfileById(id)!!
        assertEquals(listOf("Main", "Ada", "01/02/1990"), listOf(stored.name, stored.firstName, stored.dateOfBirth))
        assertEquals(Gender.MALE, stored.gender)
    }

    @Test
    fun `card numbers are stored encrypted, read back, and deleting the primary card leaves a primary`() = runBlocking {
        val profileId = newProfile().id
        val cards = ZeroCardRepository(transactions, RoomCardDataSource(db.profileContactDao(), writer), JvmCardEncryption(), dispatchers, SystemTimeProvider)
        // One number keeps its spaces; only the third, at index 2, is created as primary.
        val numbers = listOf("4111 1111 1111 1111", "5500000000000004", "340000000000009")
        numbers.forEachIndexed { i, number -> assertTrue(cards.createCard(CreateCardRequest(profileId, "Ada", number, 1, 2030, isPrimary = i == 2))) }

        // Creating the cards leaves a keystore file under the temporary home.
        assertTrue(File(home.toFile(), ".dalvifen/keystore.p12").isFile)
        val atRest = db.profileContactDao().selectCardsByProfileId(profileId.value).map { it.encryptedCardNumber }
        // Stored as the encryption's own format: Base64 of the version byte, IV and ciphertext.
        assertTrue(atRest.all { Base64.getDecoder().decode(it).first() == CardEncryption.VERSION_JVM_GCM })
        // A new instance reads the key back from the keystore.
        val reread = ZeroCardRepository(transactions, RoomCardDataSource(db.profileContactDao(), writer), JvmCardEncryption(), dispatchers, SystemTimeProvider)
        val stored = reread.getProfileCards(profileId)
        // Compared as sets because the read order is not fixed; the spaced number comes back with
        // its spaces.
        assertEquals(numbers.toSet(), stored.map { it.cardNumber }.toSet())
        val primary = stored.single { it.isPrimary }
        assertEquals(numbers[2], primary.cardNumber)

        // Deleting the primary of three cards leaves two, and exactly one of them must be primary.
        assertTrue(cards.deleteCard(primary.id))
        assertEquals(1, cards.getProfileCards(profileId).count { it.isPrimary })
    }

    @Test
    fun `a remote profile gets its uploaded image, and a sync downloads it to an absolute path`() = runBlocking {
        signIn()
        val id = randomUuid()
        val params = CreateProfileParams(id, accountId, "Work", firstName = "Ada", gender = Gender.MALE, dateOfBirth = "03/04/1985")
        // The returned profile carries the first name sent, and the next line shows that the
        // gender was also stored locally.
        assertEquals("Ada", assertIs<ProfileOperationResult.Success>(repository.createProfileRemote(params)).profile.firstName)
        assertEquals(Gender.MALE, repository.getProfileById(id.value)!!.gender)

        // A local rename; the backend check below still shows Work, so this update does not reach
        // the server's name field.
        assertTrue(repository.updateProfile(id.value, UpdateProfileParams(name = "Office", emails = emptyList())))
        // 600 bytes of a repeating counting pattern, compared byte for byte after the download.
        val image = home.resolve("picked.png").toFile().apply { writeBytes(ByteArray(600) { it.toByte() }) }
        val url = assertIs<ProfileImageUploadResult.Success>(repository.uploadProfileImage(id.value, image.path)).imageUrl
        // After the upload the server holds the original fields plus profileImage set to the
        // returned URL.
        assertEquals(mapOf("name" to "Work", "gender" to "MALE", "dateOfBirth" to "03/04/1985", "profileImage" to url), backend.state.profileFields(id.value))

        // With the local row deleted, the sync must rebuild the profile from the server, including
        // fetching the image again.
        assertTrue(repository.deleteProfile(id.value))
        val synced = assertIs<ProfileSyncResult.Success>(repository.syncProfile(id.value, accountId.value, "Office", false)).profile
        val local = File(synced.avatarPath!!)
        // The downloaded file must have an absolute path inside the temporary home.
        assertTrue(local.isAbsolute && local.startsWith(home.toFile()), local.path)
        assertContentEquals(image.readBytes(), local.readBytes())
        assertEquals(url, synced.avatarUrl)
    }

    @Test
    fun `an email is verified with the code the server sent, not with a wrong one`() = runBlocking {
        signIn()
        val id = randomUuid().value
        assertIs<ProfileOperationResult.Success>(repository.createProfileRemote(CreateProfileParams(id.toUuid(), accountId, "Main")))
        assertIs<EmailOperationResult.Success>(repository.addEmailToProfile(id, "ada@x.io", true))
        val verification = ZeroEmailVerificationRepository(EmailVerificationRemoteDataSource(authenticated), emails, transactions)

        assertEquals(SendVerificationCodeResult.Success, verification.sendVerificationCode(id, "ada@x.io"))
        // Reads the code the backend generated for this profile and address.
        val code = backend.state.emailCode(id, "ada@x.io")!!
        // Picks a guess that can never equal the real code: 111111 when the code is 000000,
        // otherwise 000000.
        assertEquals(VerifyEmailCodeResult.Error.InvalidCode, verification.verifyEmailCode(id, "ada@x.io", if (code == "000000") "111111" else "000000"))
        // A rejected code leaves the address unverified.
        assertFalse(repository.getProfileById(id)!!.emails.single().isVerified)
        assertEquals(VerifyEmailCodeResult.Success, verification.verifyEmailCode(id, "ada@x.io", code))
        assertTrue(repository.getProfileById(id)!!.emails.single().isVerified)
    }
}
