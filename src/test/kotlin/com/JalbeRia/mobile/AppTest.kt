/*
 * Shared base for the app's UI tests under Robolectric. A local HTTP server, started lazily,
 * supplies the data. Before each scenario, AppTest resets stored state, points the app at that
 * server and launches MainActivity. The helpers then drive screens by their visible text, waiting
 * for nodes to appear because loads are asynchronous. A test calls launch first, optionally
 * seeding state through before, then uses login, click, type and waitText; close ends the activity
 * after each test.
 */
package com.JalbeRia.mobile

import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.config.AppEnvironment
import com.JalbeRia.mobile.config.DataStoreEncryptedKeyValueStore
import com.JalbeRia.mobile.config.KeystoreCryptoManager
import com.JalbeRia.mobile.config.SessionManager
import com.JalbeRia.mobile.config.apiConfigDataStore
import com.JalbeRia.mobile.config.biometricCredentialDataStore
import com.JalbeRia.mobile.config.sessionDataStore
import com.google.gson.Gson
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLooper

/** The server stand-in, started once per JVM, or the running one named by -Djalberia.server. */
object StubServer {
    val url: String by lazy {
        System.getProperty("jalberia.server")?.takeIf { it.isNotBlank() } ?: run {
            // Binding port 0 makes the OS pick a free port, which is released just before the
            // script binds it.
            val port = ServerSocket(0).use { it.localPort }
            val process = ProcessBuilder("python3", "stubs/server.py", "$port").redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            // Blocks until the server prints its first line, so no test reaches it before it
            // listens.
            process.inputStream.bufferedReader().readLine() // the ready line
            "http://127.0.0.1:$port/"
        }
    }
}

/** Starts MainActivity as a user would, with clean stored state and the stand-in set in the settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
abstract class AppTest {
    /**
     * The rule is empty because ActivityScenario, not the rule, starts the activity.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    protected var scenario: ActivityScenario<MainActivity>? = null

    /**
     * tutorialSeen seeds the tutorial flag, biometrics sets whether the device reports it can
     * authenticate, and before runs last inside the same blocking reset.
     */
    fun launch(tutorialSeen: Boolean = true, biometrics: Boolean = false, before: suspend () -> Unit = {}) {
        runBlocking {
            // The DataStores are process-wide singletons, so each test starts from empty ones.
            context.sessionDataStore.edit { it.clear() }
            context.biometricCredentialDataStore.edit { it.clear() }
            context.apiConfigDataStore.edit { it.clear(); it[booleanPreferencesKey("has_seen_tutorial")] = tutorialSeen }
            ApiConfigManager(context).updateConfig(StubServer.url, AppEnvironment.DEVELOPMENT, 10, 15)
            // before runs after the reset and the server configuration, so anything it stores,
            // such as a session, survives into the launch.
            before()
        }
        // This is set before launch so the app sees biometrics as available or not from its first
        // screen.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(biometrics)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        scenario?.close()
    }

    fun waitText(text: String, substring: Boolean = false) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the text first: a list may still be loading what is to be tapped. */
    fun click(text: String) {
        waitText(text)
        // onNodeWithText fails when more than one node matches, so the text must be unique on
        // screen at this point.
        rule.onNodeWithText(text).performClick()
    }

    /** Typing waits out the screens' search debounce, which runs on the paused main looper's clock. */
    fun type(label: String, text: String) {
        rule.onNodeWithText(label).performTextInput(text)
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
    }

    /**
     * A fresh manager over the same DataStore reads back what the app stored, as a restarted app
     * would.
     */
    fun newSessionManager() =
        SessionManager(DataStoreEncryptedKeyValueStore(context.sessionDataStore), KeystoreCryptoManager(), Gson(), isUnitTest = true)

    fun login(user: String = "admin", password: String = "admin123") {
        waitText("Iniciar Sesión")
        type("Usuario", user)
        type("Contraseña", password)
        click("Iniciar Sesión")
        // The greeting shows that the dashboard opened with a signed-in session.
        waitText("Hola, ", substring = true)
    }
}
