package com.dalvifen.core.data

import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.crypto.keys.DeviceKey
import com.dalvifen.core.crypto.keys.ZeroDeviceKeyGenerator
import com.dalvifen.core.crypto.mnemonic.ZeroMnemonicGenerator
import com.dalvifen.core.data.auth.TokenRefreshManager
import com.dalvifen.core.data.auth.datasource.AuthDataSource
import com.dalvifen.core.data.auth.datasource.TokenRefreshDataSource
import com.dalvifen.core.data.auth.repository.ZeroAuthRepository
import com.dalvifen.core.data.auth.repository.ZeroTokenRefreshRepository
import com.dalvifen.core.data.backup.sync.datasource.ZeroRoomPendingChangeWriter
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.PlatformRoomDatabaseBuilderFactory
import com.dalvifen.core.data.db.room.ZeroTransactionManager
import com.dalvifen.core.data.db.room.buildDalviFenRoomDatabase
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.dispatcher.DefaultDispatcherProvider
import com.dalvifen.core.data.file.ZeroFileReader
import com.dalvifen.core.data.file.ZeroFileWriter
import com.dalvifen.core.data.file.datasource.FileRemoteDataSource
import com.dalvifen.core.data.network.HttpClientFactory
import com.dalvifen.core.data.network.ResponseHandler
import com.dalvifen.core.data.network.createJson
import com.dalvifen.core.data.profile.datasource.ProfileRemoteDataSource
import com.dalvifen.core.data.profile.datasource.RoomProfileDataSource
import com.dalvifen.core.data.profile.repository.ProfileContactRepositories
import com.dalvifen.core.data.profile.repository.ProfileFileDependencies
import com.dalvifen.core.data.profile.repository.ZeroProfileEmailRepository
import com.dalvifen.core.data.profile.repository.ZeroProfilePhoneNumberRepository
import com.dalvifen.core.data.profile.repository.ZeroProfileRepository
import com.dalvifen.core.data.store.JvmStoragePathProvider
import com.dalvifen.core.data.user.datasource.RoomEmailDataSource
import com.dalvifen.core.data.user.datasource.RoomPhoneNumberDataSource
import com.dalvifen.core.domain.auth.model.AuthCredentials
import com.dalvifen.core.domain.auth.model.AuthResult
import com.dalvifen.core.domain.network.ApiUrlProvider
import com.dalvifen.core.domain.user.data.UserData
import com.dalvifen.core.domain.user.data.UserDataStore
import com.dalvifen.stub.backend.BackendStub
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

/**
 * What the data-layer tests stand on, as the account graph builds it: the account's Room database
 * under a temporary user.home, the backend stand-in on a free port for remote calls, the HTTP
 * clients, and the profile repository with its sources.
 */
abstract class DataLayerTest {
    @TempDir
    lateinit var home: Path
    private lateinit var realHome: String
    protected lateinit var backend: BackendStub
    protected lateinit var db: DalviFenRoomDatabase
    protected val accountId = randomUuid()
    internal val dispatchers = DefaultDispatcherProvider()
    protected val store: UserDataStore = MemoryUserDataStore()

    @BeforeTest
    fun start() = runBlocking {
        realHome = System.getProperty("user.home")
        System.setProperty("user.home", home.toString())
        backend = BackendStub.start(0)
        db = buildDalviFenRoomDatabase(PlatformRoomDatabaseBuilderFactory().createAccountDatabaseBuilder(accountId.value))
        db.accountUserDao().insertAccount(AccountRoomDataModel(accountId.value, null, 1, 1))
    }

    @AfterTest
    fun stop() {
        db.close()
        backend.stop()
        System.setProperty("user.home", realHome)
    }

    private val urls = object : ApiUrlProvider {
        override val baseUrl get() = backend.state.baseUrl
    }
    protected val handler = ResponseHandler(createJson())
    protected val unauthenticated by lazy { HttpClientFactory.createUnauthenticatedClient(urls) }
    protected val authenticated by lazy {
        val refresh = ZeroTokenRefreshRepository(TokenRefreshDataSource(unauthenticated, handler))
        HttpClientFactory.createAuthenticatedClient(urls, TokenRefreshManager(store, refresh))
    }
    protected val transactions by lazy { ZeroTransactionManager(db, dispatchers) }
    internal val writer by lazy { ZeroRoomPendingChangeWriter(db.pendingChangeDao()) }
    protected val profiles by lazy { RoomProfileDataSource(db.profileDao(), writer) }
    protected val emails by lazy { RoomEmailDataSource(db.profileContactDao(), writer) }
    protected val remote by lazy { ProfileRemoteDataSource(authenticated, handler) }

    // Built as ProfileModule builds it.
    protected val repository by lazy {
        val phones = RoomPhoneNumberDataSource(db.profileContactDao(), writer)
        val files = ProfileFileDependencies(
            FileRemoteDataSource(authenticated, unauthenticated, handler, ZeroFileReader(dispatchers)),
            ZeroFileWriter(JvmStoragePathProvider(), dispatchers),
        )
        val contacts = ProfileContactRepositories(
            ZeroProfileEmailRepository(transactions, emails, dispatchers, SystemTimeProvider),
            ZeroProfilePhoneNumberRepository(transactions, phones, dispatchers, SystemTimeProvider),
        )
        ZeroProfileRepository(transactions, profiles, remote, files, emails, phones, contacts, writer, dispatchers, SystemTimeProvider)
    }

    /** Registers an account with the stand-in and keeps its tokens as the signed-in session; returns the device key. */
    protected suspend fun signIn(): DeviceKey {
        val mnemonic = ZeroMnemonicGenerator()
        val device = ZeroDeviceKeyGenerator().generate()
        val registered = ZeroAuthRepository(AuthDataSource(unauthenticated, handler))
            .register(mnemonic.deriveKeyPair(mnemonic.generate()).publicKey, device.keyPair.publicKey, device.deviceName)
        val credentials = assertIs<AuthResult.Success<AuthCredentials>>(registered).data
        store.set(UserData.AccountOnly(credentials.userId.toUuid(), credentials.accessToken, credentials.refreshToken))
        return device
    }
}
