package com.JalbeRia.mobile.config

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.JalbeRia.mobile.config.AppEnvironment.DEVELOPMENT
import com.JalbeRia.mobile.config.AppEnvironment.PRODUCTION
import com.JalbeRia.mobile.core.ProductionHttpsRequiredException
import com.JalbeRia.mobile.core.UnconfiguredServerException
import com.JalbeRia.mobile.domain.model.AuthSession
import com.JalbeRia.mobile.domain.model.AuthUser
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DynamicApiInterceptorTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private var sent: Request? = null
    private var timeouts = 0 to 0

    /** Stores the settings, then reads them through a fresh manager that only ever sees them. */
    private fun configured(url: String, env: AppEnvironment = DEVELOPMENT, connect: Long = 10, read: Long = 15) = runBlocking {
        ApiConfigManager(context).updateConfig(url, env, connect, read)
        ApiConfigManager(context).also { it.awaitInitialized() }
    }

    private fun client(interceptor: DynamicApiInterceptor) = OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .addInterceptor { chain ->
            sent = chain.request()
            timeouts = chain.connectTimeoutMillis() to chain.readTimeoutMillis()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{}".toResponseBody()).build()
        }.build()

    /** Sends a request as Retrofit builds it, on its bootstrap URL, and returns what left the interceptor. */
    private fun OkHttpClient.send(path: String, auth: String? = null): Request {
        val request = Request.Builder().url(ApiConfig.RETROFIT_BOOTSTRAP_URL + path)
        auth?.let { request.header("Authorization", it) }
        newCall(request.build()).execute().close()
        return sent!!
    }

    @Test
    fun mergesBasePathBeforeEndpointKeepsQueryAndAppliesTimeouts() {
        val http = client(DynamicApiInterceptor(configured("10.1.2.3:9000/erp/v1", connect = 7, read = 25)))
        val request = http.send("api/articulos?buscar=caf%C3%A9&pagina=2")
        assertEquals("http://10.1.2.3:9000/erp/v1/api/articulos?buscar=caf%C3%A9&pagina=2", request.url.toString())
        assertEquals("application/json", request.header("Accept"))
        assertEquals(7_000 to 25_000, timeouts)
    }

    @Test
    fun sessionTokenGoesOnPrivateEndpointsOnly() {
        val store = object : EncryptedKeyValueStore {
            val map = mutableMapOf<String, String>()
            override suspend fun readAll() = map.toMap()
            override suspend fun writeAll(entries: Map<String, String>) { map += entries }
            override suspend fun clear() = map.clear()
        }
        val crypto = object : SessionCryptoProvider {
            override fun encrypt(plainText: String) = plainText
            override fun decrypt(cipherText: String) = cipherText
        }
        val sessions = SessionManager(store, crypto, Gson(), isUnitTest = true)
        runBlocking { sessions.saveSession(AuthSession("tok-1", "ref", "s1", AuthUser("ana"))) }
        val http = client(DynamicApiInterceptor(configured("http://10.1.2.3:9000/erp"), sessions))

        assertEquals("Bearer tok-1", http.send("api/articulos").header("Authorization"))
        // A header the caller set itself is left alone.
        assertEquals("Bearer mine", http.send("api/articulos", auth = "Bearer mine").header("Authorization"))
        // Public endpoints, matched under the base path, never carry one.
        assertNull(http.send("api/auth/login").header("Authorization"))
        assertNull(http.send("api/configuracion/publica", auth = "Bearer stale").header("Authorization"))
    }

    @Test
    fun productionOverHttpIsRefusedBeforeSending() {
        val manager = configured("http://erp.example.com/", PRODUCTION)
        assertEquals("http://erp.example.com/", manager.snapshot.baseUrl)
        sent = null
        assertThrows(ProductionHttpsRequiredException::class.java) { client(DynamicApiInterceptor(manager)).send("api/health") }
        assertNull(sent)
        val secure = client(DynamicApiInterceptor(configured("erp.example.com", PRODUCTION)))
        assertEquals("https://erp.example.com/api/health", secure.send("api/health").url.toString())
    }

    @Test
    fun placeholderIsRefusedWhileItIsTheLiveSetting() {
        // A stored placeholder reads back as the default URL, so the refusal is only reachable
        // while updateConfig holds the placeholder in memory, before the store's echo replaces it.
        val manager = configured("http://10.1.2.3:9000/")
        val http = client(DynamicApiInterceptor(manager))
        var refused: Throwable? = null
        runBlocking {
            val watcher = launch(Dispatchers.Unconfined) {
                manager.configFlow.collect {
                    if (it.isPlaceholderOrBlank()) refused = runCatching { http.send("api/health") }.exceptionOrNull()
                }
            }
            manager.updateConfig("100.x.x.x:8081", DEVELOPMENT, 10, 15)
            watcher.cancel()
        }
        assertTrue(refused is UnconfiguredServerException)
        // Once stored, the placeholder reads back as the default URL.
        assertEquals(ApiConfig.DEFAULT_BASE_URL, runBlocking { manager.awaitInitialized() }.baseUrl)
    }
}
