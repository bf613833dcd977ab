package com.dalvifen.core.desktop

import com.dalvifen.stub.backend.BackendStub
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir

/**
 * Base of the job tests. Each test gets a fresh temporary `user.home` whose
 * `.dalvifen/api_environment.json` selects LOCAL, a debug build (`app.debug=true`), and the backend
 * stand-in on 127.0.0.1:13000 in this JVM ([backend], its state in `backend.state`); [newComponent]
 * creates the real graph over them, and [runJob] runs suspending test code with a time limit.
 */
abstract class AppJobTest {
    @TempDir
    lateinit var home: Path
    lateinit var backend: BackendStub
    private val savedHome = System.getProperty("user.home")

    @BeforeEach
    fun startHomeAndBackend() {
        useHome(home)
        System.setProperty("app.debug", "true")
        backend = BackendStub.start(BackendStub.DEFAULT_PORT)
    }

    /**
     * Points `user.home` at [dir] (another machine's home folder), with the LOCAL environment file.
     * Graphs created after this keep their files there; the stored keys are also encrypted under
     * the `user.home` of the moment, so a graph's key storage is used while its home is set.
     */
    fun useHome(dir: Path) {
        System.setProperty("user.home", dir.toString())
        dir.resolve(".dalvifen").createDirectories().resolve("api_environment.json").writeText("""{"environment":"LOCAL"}""")
    }

    @AfterEach
    fun stopBackend() {
        backend.stop()
        System.setProperty("user.home", savedHome)
    }

    fun newComponent(): AppComponent = AppComponent::class.create()

    /** The graph works on real threads, files and sockets, so waits are bounded rather than virtual. */
    fun runJob(block: suspend CoroutineScope.() -> Unit): Unit = runBlocking { withTimeout(20_000, block) }
}
