package com.dalvifen.core.data

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.PlatformRoomDatabaseBuilderFactory
import com.dalvifen.core.data.db.room.buildDalviFenRoomDatabase
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.dispatcher.DefaultDispatcherProvider
import com.dalvifen.stub.backend.BackendStub
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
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

    private val session by lazy { StandInSession(backend) }
    protected val handler get() = session.handler
    protected val unauthenticated get() = session.unauthenticated
    protected val authenticated get() = session.authenticated

    /** Registers an account with the stand-in and keeps its tokens as the signed-in session. */
    protected suspend fun signIn() {
        session.signIn()
    }
}
