/*
 * Tests AuthViewModel with a fake AuthRepository that counts logins and a fixed corporate
 * identity. It uses a real BiometricCredentialManager over the in-memory store and fake cipher
 * from BiometricCredentialManagerTest. The main looper is idled after construction and after each
 * action, so the view model's queued work has finished before its state is read.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import com.JalbeRia.mobile.config.BiometricCredentialManager
import com.JalbeRia.mobile.config.BiometricCredentialManagerTest.FlipCrypto
import com.JalbeRia.mobile.config.BiometricCredentialManagerTest.MemStore
import com.JalbeRia.mobile.domain.model.*
import com.JalbeRia.mobile.domain.repository.*
import java.net.SocketTimeoutException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    /**
     * awaitSessionRestored returns the restored state at once. login always gives the fixed result
     * while counting calls.
     */
    class FakeAuth(restored: SessionState, val result: Result<AuthSession>) : AuthRepository {
        var logins = 0
        override val sessionState = MutableStateFlow(restored)
        override suspend fun awaitSessionRestored() = sessionState.value
        override suspend fun login(username: String, password: String) = result.also { logins++ }
        override suspend fun logout() {}
    }

    object FakeIdentity : CorporateIdentityRepository {
        override val corporateIdentity = MutableStateFlow(CorporateIdentity())
        override suspend fun refresh() {}
    }

    private val store = MemStore()
    private val manager = BiometricCredentialManager(store, FlipCrypto)

    private fun vm(auth: AuthRepository) = AuthViewModel(auth, FakeIdentity, manager).also { idleMainLooper() }

    @Test
    fun emptyUserOrPasswordIsRefusedWithoutLogin() {
        val auth = FakeAuth(SessionState.Unauthenticated, Result.failure(SocketTimeoutException()))
        val vm = vm(auth)
        // An empty username, a blank one and an empty password each get the same message.
        for ((user, pass) in listOf("" to "pw", "  " to "pw", "ana" to "")) {
            vm.onUsernameChange(user)
            vm.onPasswordChange(pass)
            vm.submitLogin()
            idleMainLooper()
            assertEquals("Por favor, ingrese su usuario y contraseña.", vm.loginUiState.value.userMessage)
        }
        // None of these attempts reached the repository.
        assertEquals(0, auth.logins)
    }

    @Test
    fun biometricLoginDropsCredentialsOnlyOn401Or403() {
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        // Each case saves credentials first. A 401 or 403 rejection must clear the store and
        // disable biometrics, while a timeout must keep both.
        for ((error, kept) in listOf(http(401) to false, http(403) to false, SocketTimeoutException() to true)) {
            runBlocking { manager.saveCredentials("ana", "pw") }
            val auth = FakeAuth(SessionState.Unauthenticated, Result.failure(error))
            val vm = vm(auth)
            vm.loginWithBiometrics()
            idleMainLooper()
            assertEquals(1, auth.logins)
            assertEquals(kept, vm.loginUiState.value.canUseBiometrics)
            assertEquals(kept, store.map.isNotEmpty())
        }
    }

    @Test
    fun restoredSessionWaitsForFingerprintThenUnlocksWithoutLogin() {
        val session = AuthSession("t", null, null, AuthUser("ana"))
        val auth = FakeAuth(SessionState.Authenticated(session), Result.success(session))
        val vm = vm(auth)
        // A restored session stays locked behind the fingerprint, and the prompt is set to open by
        // itself.
        assertTrue(vm.isBiometricUnlockRequired.value)
        assertTrue(vm.shouldAutoPromptBiometrics.value)
        vm.loginWithBiometrics()
        idleMainLooper()
        // The fingerprint unlocks the restored session without calling login.
        assertFalse(vm.isBiometricUnlockRequired.value)
        assertEquals(0, auth.logins)
    }
}
