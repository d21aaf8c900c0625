/*
 * Holds the server connection settings and checks them without any network call. validate() runs
 * its checks in a fixed order: blank URL, placeholder marker, parsing after normalizeUrl, the
 * HTTPS requirement, then both timeouts. It returns the first failure as Invalid with a message,
 * or Valid with the normalized URL. normalizeUrl sits in the companion so that the same scheme and
 * slash rules can be applied without an instance.
 */
package com.JalbeRia.mobile.config

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Configuración tipada del servidor JalbeRia.
 *
 * URL por defecto: [DEFAULT_BASE_URL] (puerto 8081).
 */
data class ApiConfig(
    val baseUrl: String = DEFAULT_BASE_URL,
    val environment: AppEnvironment = AppEnvironment.DEVELOPMENT,
    val connectTimeoutSeconds: Long = DEFAULT_CONNECT_TIMEOUT_SECONDS,
    val readTimeoutSeconds: Long = DEFAULT_READ_TIMEOUT_SECONDS,
    val useDynamicColors: Boolean = true,
    /**
     * Token de autorización opcional.
     */
    val authToken: String? = null
) {
    /**
     * Unlike validate(), this does not trim the URL, but a whitespace-only URL still counts as
     * blank. The marker test is the same case-insensitive substring match.
     */
    fun isPlaceholderOrBlank(): Boolean =
        baseUrl.isBlank() || baseUrl.contains(PLACEHOLDER_MARKER, ignoreCase = true)

    /**
     * Valida la configuración. No realiza llamadas de red.
     */
    fun validate(): ValidationResult {
        // Trimming first means a whitespace-only URL fails here as empty rather than later at
        // parsing.
        val trimmed = baseUrl.trim()
        if (trimmed.isEmpty()) {
            return ValidationResult.Invalid("La URL base del servidor no puede estar vacía.")
        }
        if (trimmed.contains(PLACEHOLDER_MARKER, ignoreCase = true)) {
            return ValidationResult.Invalid(
                "Sustituya la dirección ilustrativa ($PLACEHOLDER_MARKER) por la IP real de Tailscale o URL de su servidor."
            )
        }
        val normalizedInput = normalizeUrl(trimmed, environment)
        val parsed = normalizedInput.toHttpUrlOrNull()
            ?: return ValidationResult.Invalid("Formato de URL inválido. Ejemplo: $DEFAULT_BASE_URL")

        if (environment.requiresHttps && !parsed.isHttps) {
            return ValidationResult.Invalid("El ambiente de Producción exige una URL segura con esquema https://.")
        }
        // The range is inclusive: 3 and 120 pass, while 2 and 121 fail.
        if (connectTimeoutSeconds !in MIN_TIMEOUT_SECONDS..MAX_TIMEOUT_SECONDS) {
            return ValidationResult.Invalid("El tiempo de conexión debe estar entre $MIN_TIMEOUT_SECONDS y $MAX_TIMEOUT_SECONDS segundos.")
        }
        if (readTimeoutSeconds !in MIN_TIMEOUT_SECONDS..MAX_TIMEOUT_SECONDS) {
            return ValidationResult.Invalid("El tiempo de lectura debe estar entre $MIN_TIMEOUT_SECONDS y $MAX_TIMEOUT_SECONDS segundos.")
        }
        return ValidationResult.Valid(normalizedInput)
    }

    sealed interface ValidationResult {
        data class Valid(val normalizedUrl: String) : ValidationResult
        data class Invalid(val reason: String) : ValidationResult
    }

    companion object {
        const val DEFAULT_PORT = 8081
        const val DEFAULT_BASE_URL = "http://203.0.113.10:8081/"

        /**
         * Dirección ilustrativa de Tailscale que debe sustituirse por la real.
         */
        const val PLACEHOLDER_MARKER = "100.x.x.x"
        const val RETROFIT_BOOTSTRAP_URL = "http://localhost:8081/"

        const val MIN_TIMEOUT_SECONDS = 3L
        const val MAX_TIMEOUT_SECONDS = 120L

        const val DEFAULT_TEMPLATE_URL = DEFAULT_BASE_URL

        const val DEFAULT_CONNECT_TIMEOUT_SECONDS = 10L
        const val DEFAULT_READ_TIMEOUT_SECONDS = 15L

        fun normalizeUrl(rawInput: String, environment: AppEnvironment = AppEnvironment.DEVELOPMENT): String {
            var url = rawInput.trim()
            if (url.isEmpty()) return ""
            if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
                val scheme = if (environment.requiresHttps) "https://" else "http://"
                url = "$scheme$url"
            }
            if (!url.endsWith("/")) {
                url = "$url/"
            }
            return url
        }
    }
}
