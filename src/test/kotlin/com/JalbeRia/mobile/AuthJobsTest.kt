/*
 * End-to-end checks of signing in. They cover field validation, a refused password and an accepted
 * one, then check that the session and the remembered credentials are stored without their plain
 * values. A session seeded before launch must stay behind the fingerprint prompt and be cleared by
 * logout. After logout, the fingerprint signs in again with the credentials saved at the last
 * sign-in.
 */
package com.JalbeRia.mobile

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.JalbeRia.mobile.config.BiometricCredentialManager
import com.JalbeRia.mobile.config.BiometricSavedCredentials
import com.JalbeRia.mobile.config.KeystoreCryptoManager
import com.JalbeRia.mobile.config.biometricCredentialDataStore
import com.JalbeRia.mobile.config.sessionDataStore
import com.JalbeRia.mobile.domain.model.AuthSession
import com.JalbeRia.mobile.domain.model.AuthUser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowBiometricPrompt

/** Jobs 3, 4 and 5: sign-in, the kept session and the fingerprint. */
class AuthJobsTest : AppTest() {
    /**
     * Joins every stored value of a preferences store into one string, so a test can check that a
     * plain value appears nowhere in it.
     */
    private fun storedText(store: androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>) =
        runBlocking { store.data.first().asMap().values.joinToString() }

    @Test
    fun signInChecksFieldsAndPasswordThenKeepsSessionAndCredentialsEncrypted() {
        launch()
        click("Iniciar Sesión")
        // Submitting with both fields empty must show the validation message before any server
        // call.
        waitText("Por favor, ingrese su usuario y contraseña.")
        type("Usuario", "admin")
        type("Contraseña", "wrong")
        click("Iniciar Sesión")
        waitText("Usuario o contraseña incorrectos, o la sesión expiró.")
        // Replacement rather than input, so the wrong password is overwritten instead of appended
        // to.
        rule.onNodeWithText("Contraseña").performTextReplacement("admin123")
        click("Iniciar Sesión")
        waitText("Hola, Administrador del Sistema")
        // The credentials are written just after the session opens the dashboard.
        val credentials = BiometricCredentialManager(context, KeystoreCryptoManager())
        // This polls because the credentials are saved asynchronously after the dashboard appears.
        rule.waitUntil(5_000) { runBlocking { credentials.getSavedCredentials() } != null }
        assertEquals(BiometricSavedCredentials("admin", "admin123"), runBlocking { credentials.getSavedCredentials() })
        // The stored values must not contain the plain username.
        assertTrue(!storedText(context.biometricCredentialDataStore).contains("admin"))
        // What a restarted app would read back.
        val session = runBlocking { newSessionManager().restoreSession() }
        assertEquals("admin", session?.usuario?.username)
        // The restored access token must not appear as plain text among the stored session values.
        assertTrue(!storedText(context.sessionDataStore).contains(session!!.accessToken))
    }

    @Test
    fun storedSessionOpensBehindTheFingerprintAndLogoutClearsIt() {
        // The session is written before the activity starts, so the app finds it on launch.
        launch(biometrics = true) {
            newSessionManager().saveSession(AuthSession("token", null, null, AuthUser("admin", "Administrador del Sistema", "ADMIN")))
        }
        waitText("Ingresar con huella (admin)")
        // With biometrics available, a stored session does not open the dashboard until the prompt
        // succeeds.
        rule.onNodeWithText("Hola, Administrador del Sistema").assertDoesNotExist()
        rule.waitUntil(5_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitText("Hola, Administrador del Sistema")
        click("Más")
        click("Cerrar sesión")
        waitText("Iniciar Sesión")
        // Logout must remove the session from storage, not just leave the screen.
        assertNull(runBlocking { newSessionManager().restoreSession() })
    }

    @Test
    fun fingerprintSignsInWithTheRememberedCredentials() {
        launch(biometrics = true)
        login()
        click("Más")
        click("Cerrar sesión")
        // The button names the user whose credentials were remembered by the sign-in just before.
        click("Ingresar con huella (admin)")
        rule.waitUntil(5_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitText("Hola, Administrador del Sistema")
        // A fingerprint sign-in also leaves a session that a restarted app can restore.
        assertNotNull(runBlocking { newSessionManager().restoreSession() })
    }
}
