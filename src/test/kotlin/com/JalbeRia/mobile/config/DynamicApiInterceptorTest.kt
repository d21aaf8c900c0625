/*
 * Runs DynamicApiInterceptor inside a real OkHttpClient whose last interceptor records the
 * rewritten request and its timeouts, then answers an empty 200 itself, so nothing reaches the
 * network. Server settings are written through ApiConfigManager on Robolectric's application
 * context. A second manager reads them back and is handed to the interceptor. The tests cover URL
 * rewriting, timeouts, the bearer token, refusal of http in production and refusal of the
 * placeholder address.
 */
package com.JalbeRia.mobile.config

import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.JalbeRia.mobile.config.AppEnvironment.*
import com.JalbeRia.mobile.core.*
import com.JalbeRia.mobile.domain.model.*
import com.google.gson.Gson
import kotlinx.coroutines.*
import okhttp3.*
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DynamicApiInterceptorTest {
    private var sent: Request? = null
    /**
     * Both fields are set only by the recording interceptor below.
     */
    private var timeouts = 0 to 0

    // A fresh manager sees only these stored settings.
    private fun config(url: String, env: AppEnvironment = DEVELOPMENT, connect: Long = 10, read: Long = 15) = runBlocking {
        ApiConfigManager(getApplicationContext()).updateConfig(url, env, connect, read)
        // Waits for the new manager to finish initializing before the interceptor gets it.
        ApiConfigManager(getApplicationContext()).also { it.awaitInitialized() }
    }

    /**
     * Added after the interceptor under test, the recorder sees the request as rewritten. It never
     * calls proceed, so no connection is opened.
     */
    private fun client(i: Interceptor) = OkHttpClient.Builder().addInterceptor(i).addInterceptor {
        sent = it.request()
        // The chain reports timeouts as changed by earlier interceptors, so settings given in
        // seconds show here in milliseconds: 7 and 25 become 7_000 and 25_000.
        timeouts = it.connectTimeoutMillis() to it.readTimeoutMillis()
        Response.Builder().request(sent!!).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
    }.build()

    // On Retrofit's bootstrap URL, as it builds requests.
    private fun OkHttpClient.send(path: String, auth: String? = null): Request {
        val b = Request.Builder().url(ApiConfig.RETROFIT_BOOTSTRAP_URL + path)
        auth?.let { b.header("Authorization", it) }
        newCall(b.build()).execute().close()
        return sent!!
    }

    @Test
    fun mergesBasePathBeforeEndpointKeepsQueryAndAppliesTimeouts() {
        val http = client(DynamicApiInterceptor(config("h:9/erp/v1", connect = 7, read = 25)))
        val url = http.send("api/articulos?buscar=caf%C3%A9&pagina=2").url.toString()
        assertEquals("http://h:9/erp/v1/api/articulos?buscar=caf%C3%A9&pagina=2", url)
        assertEquals(7_000 to 25_000, timeouts)
    }

    @Test
    fun sessionTokenGoesOnPrivateEndpointsOnly() {
        val store = object : EncryptedKeyValueStore {
            override suspend fun readAll() = mapOf<String, String>()
            override suspend fun writeAll(entries: Map<String, String>) {}
            override suspend fun clear() {}
        }
        val crypto = object : SessionCryptoProvider {
            override fun encrypt(plainText: String) = plainText
            override fun decrypt(cipherText: String) = cipherText
        }
        // The store is empty and the cipher passes text through, so the session comes only from
        // saveSession below.
        val sessions = SessionManager(store, crypto, Gson(), true)
        runBlocking { sessions.saveSession(AuthSession("tok-1", null, null, AuthUser("ana"))) }
        val http = client(DynamicApiInterceptor(config("http://h:9/erp"), sessions))
        assertEquals("Bearer tok-1", http.send("api/articulos").header("Authorization"))
        // Login and the public configuration endpoint get no token. A header the caller set on the
        // public endpoint is removed.
        assertNull(http.send("api/auth/login").header("Authorization"))
        assertNull(http.send("api/configuracion/publica", "Bearer old").header("Authorization"))
    }

    @Test
    fun productionOverHttpIsRefusedBeforeSending() {
        val http = client(DynamicApiInterceptor(config("http://erp.x/", PRODUCTION)))
        assertThrows(ProductionHttpsRequiredException::class.java) { http.send("api/health") }
        // The exception is thrown before the recorder runs, so no request was recorded.
        assertNull(sent)
        val secure = client(DynamicApiInterceptor(config("erp.x", PRODUCTION)))
        assertEquals("https://erp.x/api/health", secure.send("api/health").url.toString())
    }

    @Test
    fun placeholderIsRefusedWhileItIsTheLiveSetting() {
        // Stored, it reads back as the default URL: only reachable while updateConfig holds it.
        val manager = config("http://h:9/")
        val http = client(DynamicApiInterceptor(manager))
        var refused: Throwable? = null
        runBlocking {
            // Unconfined runs this collector at once on each emission, so the request goes out
            // while the placeholder is still the live setting. runCatching keeps the thrown
            // exception.
            val watcher = launch(Dispatchers.Unconfined) {
                manager.configFlow.collect {
                    if (it.isPlaceholderOrBlank()) refused = runCatching { http.send("api/health") }.exceptionOrNull()
                }
            }
            manager.updateConfig("100.x.x.x:8081", DEVELOPMENT, 10, 15)
            watcher.cancel()
        }
        assertTrue(refused is UnconfiguredServerException)
    }
}
