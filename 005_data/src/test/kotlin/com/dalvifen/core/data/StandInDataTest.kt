package com.dalvifen.core.data

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.crypto.keys.ZeroDeviceKeyGenerator
import com.dalvifen.core.crypto.mnemonic.ZeroMnemonicGenerator
import com.dalvifen.core.data.auth.TokenRefreshManager
import com.dalvifen.core.data.auth.datasource.AuthDataSource
import com.dalvifen.core.data.auth.datasource.TokenRefreshDataSource
import com.dalvifen.core.data.auth.repository.ZeroAuthRepository
import com.dalvifen.core.data.auth.repository.ZeroTokenRefreshRepository
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.PlatformRoomDatabaseBuilderFactory
import com.dalvifen.core.data.db.room.buildDalviFenRoomDatabase
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.dispatcher.DefaultDispatcherProvider
import com.dalvifen.core.data.network.HttpClientFactory
import com.dalvifen.core.data.network.ResponseHandler
import com.dalvifen.core.data.network.createJson
import com.dalvifen.core.domain.auth.model.AuthCredentials
import com.dalvifen.core.domain.auth.model.AuthResult
import com.dalvifen.core.domain.network.ApiUrlProvider
import com.dalvifen.core.domain.user.data.UserData
import com.dalvifen.stub.backend.BackendStub
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

/**
 * Base of the data tests that work as the account graph does: a real account database under a
 * temporary user.home, and the backend stand-in on a free port reached through the app's clients.
 */
abstract class StandInDataTest {
    @TempDir
    lateinit var home: Path
    private lateinit var realHome: String
    protected lateinit var backend: BackendStub
    protected lateinit var db: DalviFenRoomDatabase
    protected val accountId = randomUuid()
    protected val dispatchers: DispatcherProvider = DefaultDispatcherProvider()
    private val store = MemoryUserDataStore()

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

    /** Registers an account with the stand-in and keeps its tokens as the signed-in session. */
    protected suspend fun signIn() {
        val mnemonic = ZeroMnemonicGenerator()
        val device = ZeroDeviceKeyGenerator().generate()
        val registered = ZeroAuthRepository(AuthDataSource(unauthenticated, handler))
            .register(mnemonic.deriveKeyPair(mnemonic.generate()).publicKey, device.keyPair.publicKey, device.deviceName)
        val credentials = assertIs<AuthResult.Success<AuthCredentials>>(registered).data
        store.set(UserData.AccountOnly(credentials.userId.toUuid(), credentials.accessToken, credentials.refreshToken))
    }
}
