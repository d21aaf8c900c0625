package com.JalbeRia.mobile.config

import com.JalbeRia.mobile.core.ProductionHttpsRequiredException
import com.JalbeRia.mobile.core.UnconfiguredServerException
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Rewrites every request onto the configured base URL, adds the bearer token and applies the
 * configured timeouts.
 */
@Singleton
class DynamicApiInterceptor @Inject constructor(
    private val apiConfigManager: ApiConfigManager,
    private val sessionManager: SessionManager
) : Interceptor {

    // Uses a session manager backed by an empty store and a pass-through crypto provider
    constructor(apiConfigManager: ApiConfigManager) : this(apiConfigManager, emptySessionManager())

    companion object {
        // The store drops every write and reads back nothing, and the crypto passes text through
        // unchanged.
        private fun emptySessionManager(): SessionManager {
            val emptyStore = object : EncryptedKeyValueStore {
                override suspend fun readAll(): Map<String, String> = emptyMap()
                override suspend fun writeAll(entries: Map<String, String>) {}
                override suspend fun clear() {}
            }
            val dummyCrypto = object : SessionCryptoProvider {
                override fun encrypt(plainText: String): String = plainText
                override fun decrypt(cipherText: String): String = cipherText
            }
            return SessionManager(emptyStore, dummyCrypto, Gson(), isUnitTest = false)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once so every check and the URL below use the same configuration.
        val config = apiConfigManager.snapshot

        // Enterprise safety rule: block request if configuration is placeholder/missing
        if (config.isPlaceholderOrBlank()) {
            throw UnconfiguredServerException("Servidor pendiente de configuración. Verifique la URL del backend (ej. ${ApiConfig.DEFAULT_BASE_URL}) en Configuración.")
        }

        // Normalize base URL for targeting
        val normalizedBase = ApiConfig.normalizeUrl(config.baseUrl, config.environment)
        // An unparseable base URL fails the call as an IOException before any request is sent.
        val targetBaseUrl = normalizedBase.toHttpUrlOrNull()
            ?: throw IOException("La URL base configurada no es válida: ${config.baseUrl}")

        // Enterprise safety rule: reject non-HTTPS in environments that require it
        if (config.environment.requiresHttps && !targetBaseUrl.isHttps) {
            throw ProductionHttpsRequiredException("El ambiente de Producción requiere obligatoriamente una URL segura HTTPS.")
        }

        // Merge dynamic base URL + existing endpoint path
        val originalRequest = chain.request()
        val originalUrl = originalRequest.url

        val baseSegments = targetBaseUrl.encodedPathSegments.filter { it.isNotEmpty() }
        val endpointSegments = originalUrl.encodedPathSegments.filter { it.isNotEmpty() }

        val newUrlBuilder = targetBaseUrl.newBuilder()
            .encodedPath("/") // Reset to root; base and endpoint segments are re-added below

        // Segments of base URL
        for (segment in baseSegments) {
            newUrlBuilder.addEncodedPathSegment(segment)
        }

        // Segments of endpoint (e.g., "api/auth/refresh" or "api/auth/login")
        for (segment in endpointSegments) {
            newUrlBuilder.addEncodedPathSegment(segment)
        }

        // The query always comes from the original request, and any query on the base URL is
        // replaced.
        newUrlBuilder.encodedQuery(originalUrl.encodedQuery)

        val finalUrl = newUrlBuilder.build()

        val newRequestBuilder = originalRequest.newBuilder()
            .url(finalUrl)
            .header("Accept", "application/json")
            .header("X-Client-App", "JalbeRia-Android/1.0.0")

        // Attach bearer token from the session, falling back to the configured token.
        // Public endpoints never carry an Authorization header.
        val encodedPath = finalUrl.encodedPath.lowercase()
        // Matched by suffix on the merged, lowercased path, so any base path prefix still matches.
        val isPublicEndpoint = encodedPath.endsWith("/api/auth/login") ||
                encodedPath.endsWith("/api/auth/refresh") ||
                encodedPath.endsWith("/api/configuracion/publica")

        if (isPublicEndpoint) {
            newRequestBuilder.removeHeader("Authorization")
        } else if (originalRequest.header("Authorization").isNullOrBlank()) {
            val token = sessionManager.accessToken?.takeIf { it.isNotBlank() }
                ?: config.authToken?.takeIf { it.isNotBlank() }
            if (token != null) {
                newRequestBuilder.header("Authorization", "Bearer $token")
            }
        }

        // Apply dynamic timeouts
        val connectTimeoutMillis = config.connectTimeoutSeconds * 1000L
        val readTimeoutMillis = config.readTimeoutSeconds * 1000L

        return chain
            .withConnectTimeout(connectTimeoutMillis.toInt(), TimeUnit.MILLISECONDS)
            .withReadTimeout(readTimeoutMillis.toInt(), TimeUnit.MILLISECONDS)
            .proceed(newRequestBuilder.build())
    }
}
