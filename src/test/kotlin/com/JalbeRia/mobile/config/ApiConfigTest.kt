/*
 * Plain JUnit checks of ApiConfig's URL validation and normalization, with no Android runtime.
 */
package com.JalbeRia.mobile.config

import com.JalbeRia.mobile.config.ApiConfig.ValidationResult.*
import com.JalbeRia.mobile.config.AppEnvironment.*
import org.junit.Assert.*
import org.junit.Test

class ApiConfigTest {
    /**
     * The cast to Invalid makes a config that unexpectedly validates fail the test with a
     * ClassCastException.
     */
    private fun reason(c: ApiConfig) = (c.validate() as Invalid).reason

    @Test
    fun validateRefusesEmptyPlaceholderBadFormatAndHttpInProduction() {
        assertEquals("La URL base del servidor no puede estar vacía.", reason(ApiConfig(baseUrl = "  ")))
        assertTrue(reason(ApiConfig(baseUrl = "http://100.X.X.X:8081")).startsWith("Sustituya la dirección ilustrativa"))
        // Port 99999 is above 65535, so the address is refused as malformed.
        assertTrue(reason(ApiConfig(baseUrl = "servidor:99999")).startsWith("Formato de URL inválido."))
        assertTrue(reason(ApiConfig(baseUrl = "http://erp.x/", environment = PRODUCTION)).contains("https://"))
        assertEquals(Valid("https://erp.x/"), ApiConfig(baseUrl = "erp.x", environment = PRODUCTION).validate())
    }

    @Test
    fun timeoutBoundsAreInclusiveAndValidCarriesTheNormalizedUrl() {
        val ok = ApiConfig(baseUrl = " h:81 ", connectTimeoutSeconds = 3, readTimeoutSeconds = 120)
        assertEquals(Valid("http://h:81/"), ok.validate())
        assertEquals(Valid("http://h:81/"), ok.copy(connectTimeoutSeconds = 120, readTimeoutSeconds = 3).validate())
        // 2 and 121 sit just outside the inclusive range 3..120 accepted above. Each timeout is
        // checked on its own.
        for (bad in listOf(2L, 121L)) {
            assertTrue(reason(ok.copy(connectTimeoutSeconds = bad)).startsWith("El tiempo de conexión"))
            assertTrue(reason(ok.copy(readTimeoutSeconds = bad)).startsWith("El tiempo de lectura"))
        }
    }

    @Test
    fun normalizeUrlAddsSchemeByEnvironmentAndTrailingSlash() {
        assertEquals("http://h:81/", ApiConfig.normalizeUrl(" h:81 ", DEVELOPMENT))
        assertEquals("https://h:81/", ApiConfig.normalizeUrl("h:81", PRODUCTION))
        // A given scheme is kept, so validate can refuse http in production.
        assertEquals("http://erp.x/api/", ApiConfig.normalizeUrl("http://erp.x/api", PRODUCTION))
        // Blank input gives an empty string rather than a bare scheme, the same value validate
        // reports as empty.
        assertEquals("", ApiConfig.normalizeUrl("   ", PRODUCTION))
    }
}
