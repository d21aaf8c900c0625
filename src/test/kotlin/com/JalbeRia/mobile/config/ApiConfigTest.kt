package com.JalbeRia.mobile.config

import com.JalbeRia.mobile.config.ApiConfig.ValidationResult.Invalid
import com.JalbeRia.mobile.config.ApiConfig.ValidationResult.Valid
import com.JalbeRia.mobile.config.AppEnvironment.DEVELOPMENT
import com.JalbeRia.mobile.config.AppEnvironment.PRODUCTION
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiConfigTest {
    private fun reason(config: ApiConfig) = (config.validate() as Invalid).reason

    @Test
    fun validateRefusesEmptyPlaceholderBadFormatAndHttpInProduction() {
        assertEquals("La URL base del servidor no puede estar vacía.", reason(ApiConfig(baseUrl = "  ")))
        // The placeholder gets its own message, not the format error.
        assertTrue(reason(ApiConfig(baseUrl = "http://100.X.X.X:8081")).startsWith("Sustituya la dirección ilustrativa (100.x.x.x)"))
        assertTrue(reason(ApiConfig(baseUrl = "servidor:99999")).startsWith("Formato de URL inválido."))
        assertEquals(
            "El ambiente de Producción exige una URL segura con esquema https://.",
            reason(ApiConfig(baseUrl = "http://erp.example.com/", environment = PRODUCTION))
        )
        // Without a scheme, production gets https and passes.
        assertEquals(Valid("https://erp.example.com/"), ApiConfig(baseUrl = "erp.example.com", environment = PRODUCTION).validate())
    }

    @Test
    fun timeoutBoundsAreInclusiveAndValidCarriesTheNormalizedUrl() {
        val ok = ApiConfig(baseUrl = " 10.0.0.5:8081 ", connectTimeoutSeconds = 3, readTimeoutSeconds = 120)
        assertEquals(Valid("http://10.0.0.5:8081/"), ok.validate())
        assertEquals(Valid("http://10.0.0.5:8081/"), ok.copy(connectTimeoutSeconds = 120, readTimeoutSeconds = 3).validate())
        val connect = "El tiempo de conexión debe estar entre 3 y 120 segundos."
        val read = "El tiempo de lectura debe estar entre 3 y 120 segundos."
        assertEquals(connect, reason(ok.copy(connectTimeoutSeconds = 2)))
        assertEquals(connect, reason(ok.copy(connectTimeoutSeconds = 121)))
        assertEquals(read, reason(ok.copy(readTimeoutSeconds = 2)))
        assertEquals(read, reason(ok.copy(readTimeoutSeconds = 121)))
    }

    @Test
    fun normalizeUrlAddsSchemeByEnvironmentAndTrailingSlash() {
        assertEquals("http://10.0.0.5:8081/", ApiConfig.normalizeUrl(" 10.0.0.5:8081 ", DEVELOPMENT))
        assertEquals("https://10.0.0.5:8081/", ApiConfig.normalizeUrl("10.0.0.5:8081", PRODUCTION))
        // An explicit scheme is kept as given, so validate can refuse http in production.
        assertEquals("http://erp.example.com/api/", ApiConfig.normalizeUrl("http://erp.example.com/api", PRODUCTION))
        assertEquals("HTTPS://erp.example.com/", ApiConfig.normalizeUrl("HTTPS://erp.example.com/", DEVELOPMENT))
        assertEquals("", ApiConfig.normalizeUrl("   ", PRODUCTION))
    }
}
