/*
 * Drives the login screen by combining the repository's session state with credentials held by the
 * biometric credential manager, and exposes three state flows for the UI to observe. On start it
 * waits for the session to be restored. It then decides whether a restored session must be
 * unlocked by fingerprint and whether the prompt should open by itself. Password login, biometric
 * login and logout each run in viewModelScope, set isSubmitting while a request is in flight and
 * then rewrite LoginUiState in one update. The unlock and auto-prompt flags are shared by every
 * path and are reset together whenever the user gets in or logs out.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.JalbeRia.mobile.config.BiometricCredentialManager
import com.JalbeRia.mobile.core.NetworkErrorMapper
import com.JalbeRia.mobile.domain.model.CorporateIdentity
import com.JalbeRia.mobile.domain.model.SessionState
import com.JalbeRia.mobile.domain.repository.AuthRepository
import com.JalbeRia.mobile.domain.repository.CorporateIdentityRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val corporateIdentityRepository: CorporateIdentityRepository,
    private val biometricCredentialManager: BiometricCredentialManager
) : ViewModel() {
    /**
     * Passed straight through from the repositories, so this class never writes session or
     * identity state itself.
     */
    val sessionState: StateFlow<SessionState> = authRepository.sessionState
    val corporateIdentity: StateFlow<CorporateIdentity> = corporateIdentityRepository.corporateIdentity

    /**
     * Holds every login-form field; each change goes through update or a full replacement, so
     * observers always see whole snapshots.
     */
    private val _loginUiState = MutableStateFlow(LoginUiState())
    val loginUiState: StateFlow<LoginUiState> = _loginUiState.asStateFlow()

    /** Empieza en true; se libera al desbloquear o iniciar sesión. */
    private val _isBiometricUnlockRequired = MutableStateFlow(true)
    val isBiometricUnlockRequired: StateFlow<Boolean> = _isBiometricUnlockRequired.asStateFlow()

    /**
     * Asks the UI to open the biometric prompt on its own; the UI calls
     * consumeAutoPromptBiometrics after acting on it so the request fires once.
     */
    private val _shouldAutoPromptBiometrics = MutableStateFlow(false)
    val shouldAutoPromptBiometrics: StateFlow<Boolean> = _shouldAutoPromptBiometrics.asStateFlow()

    init {
        viewModelScope.launch {
            // Runs as a child coroutine so the identity refresh does not delay the session check
            // that follows.
            launch { corporateIdentityRepository.refresh() }
            val restored = authRepository.awaitSessionRestored()
            val saved = biometricCredentialManager.getSavedCredentials()
            val auth = restored as? SessionState.Authenticated
            if (restored is SessionState.Authenticated) {
                // Sesión restaurada: abrir solo tras desbloquear con huella.
                _isBiometricUnlockRequired.value = true
                _shouldAutoPromptBiometrics.value = true
            } else {
                // With no restored session there is nothing to unlock, and the prompt is offered
                // automatically only when credentials were saved earlier.
                _isBiometricUnlockRequired.value = false
                if (saved != null) _shouldAutoPromptBiometrics.value = true
            }
            // Prefers the saved username and falls back to the restored session's user. For
            // example, saved credentials with a blank username plus a session for user X give X,
            // and having neither gives an empty string.
            val savedUser = saved?.username?.takeIf { it.isNotBlank() } ?: auth?.session?.usuario?.username.orEmpty()
            val canBio = saved != null || restored is SessionState.Authenticated
            _loginUiState.update { current ->
                current.copy(
                    canUseBiometrics = canBio,
                    savedUsername = savedUser,
                    usernameInput = if (current.usernameInput.isBlank() && savedUser.isNotBlank()) {
                        savedUser
                    } else {
                        current.usernameInput
                    }
                )
            }
        }
    }

    /**
     * Recomputes biometric availability from stored credentials and the current session, where a
     * session alone counts only while the unlock is still pending. autoPrompt raises the
     * auto-prompt flag only when biometrics are usable.
     */
    private suspend fun refreshBiometricState(autoPrompt: Boolean = false) {
        val saved = biometricCredentialManager.getSavedCredentials()
        val auth = sessionState.value as? SessionState.Authenticated
        val canBio = saved != null || (auth?.session != null && _isBiometricUnlockRequired.value)
        val savedUser = saved?.username?.takeIf { it.isNotBlank() } ?: auth?.session?.usuario?.username.orEmpty()
        if (autoPrompt && canBio) _shouldAutoPromptBiometrics.value = true
        _loginUiState.update { current ->
            current.copy(
                canUseBiometrics = canBio,
                savedUsername = savedUser,
                usernameInput = if (current.usernameInput.isBlank() && savedUser.isNotBlank()) {
                    savedUser
                } else {
                    current.usernameInput
                }
            )
        }
    }

    fun consumeAutoPromptBiometrics() {
        _shouldAutoPromptBiometrics.value = false
    }

    /**
     * Turning the option off also wipes stored credentials asynchronously. Turning it on only
     * records the choice, which submitLogin acts on after a successful login.
     */
    fun onToggleRememberBiometrics(enabled: Boolean) {
        _loginUiState.update { it.copy(rememberWithBiometrics = enabled, userMessage = null) }
        if (!enabled) {
            viewModelScope.launch {
                biometricCredentialManager.clearCredentials()
                _loginUiState.update {
                    it.copy(
                        canUseBiometrics = false,
                        savedUsername = ""
                    )
                }
            }
        }
    }

    /**
     * Null or blank messages are ignored, leaving any current message in place.
     */
    fun onBiometricPromptError(message: String?) {
        if (!message.isNullOrBlank()) {
            _loginUiState.update { it.copy(userMessage = message) }
        }
    }

    fun onUsernameChange(value: String) {
        _loginUiState.update { it.copy(usernameInput = value) }
    }

    fun onPasswordChange(value: String) {
        _loginUiState.update { it.copy(passwordInput = value) }
    }

    fun togglePasswordVisibility() {
        _loginUiState.update { it.copy(isPasswordVisible = !it.isPasswordVisible) }
    }

    fun submitLogin() {
        val current = _loginUiState.value
        // Ignores a second tap while a login is already in flight.
        if (current.isSubmitting) return

        // Only the username is trimmed; the password is sent exactly as typed.
        val username = current.usernameInput.trim()
        val password = current.passwordInput

        // Empty fields produce a message without launching a coroutine or touching isSubmitting.
        if (username.isEmpty() || password.isEmpty()) {
            _loginUiState.update {
                it.copy(userMessage = "Por favor, ingrese su usuario y contraseña.")
            }
            return
        }

        viewModelScope.launch {
            _loginUiState.update { it.copy(isSubmitting = true, userMessage = null) }
            val result = authRepository.login(username = username, password = password)

            // The error is mapped to a user-facing message, and the password field is kept so the
            // user can retry.
            result.onFailure { error ->
                val mapped = NetworkErrorMapper.map(error)
                _loginUiState.update {
                    it.copy(isSubmitting = false, userMessage = mapped.userMessage)
                }
            }.onSuccess {
                // Reads the snapshot taken at the tap, so toggling the option during the request
                // has no effect here. A failed save is swallowed by runCatching, and the result
                // comes from hasSavedCredentials, so biometrics show as available only if storage
                // really holds credentials.
                val canUseBiometricsNow = if (current.rememberWithBiometrics) {
                    runCatching {
                        biometricCredentialManager.saveCredentials(username = username, password = password)
                    }
                    biometricCredentialManager.hasSavedCredentials()
                } else {
                    runCatching { biometricCredentialManager.clearCredentials() }
                    false
                }
                // A fresh password login counts as unlocked, so both flags drop together.
                _isBiometricUnlockRequired.value = false
                _shouldAutoPromptBiometrics.value = false
                _loginUiState.update {
                    it.copy(
                        isSubmitting = false,
                        passwordInput = "",
                        isPasswordVisible = false,
                        canUseBiometrics = canUseBiometricsNow,
                        savedUsername = if (canUseBiometricsNow) username else "",
                        userMessage = null
                    )
                }
            }
        }
    }

    fun loginWithBiometrics() {
        val current = _loginUiState.value
        if (current.isSubmitting) return

        // No network call is made in this branch: the restored session is reused and only local
        // state changes.
        val authed = sessionState.value as? SessionState.Authenticated
        if (authed != null && _isBiometricUnlockRequired.value) {
            // Tras sesión restaurada: huella aprobada → desbloquear vista.
            _isBiometricUnlockRequired.value = false
            _shouldAutoPromptBiometrics.value = false
            _loginUiState.update {
                it.copy(
                    passwordInput = "",
                    isPasswordVisible = false,
                    isSubmitting = false,
                    userMessage = null
                )
            }
            return
        }

        viewModelScope.launch {
            _loginUiState.update { it.copy(isSubmitting = true, userMessage = null) }
            // Sin credenciales guardadas hay que iniciar sesión manualmente.
            val credentials = biometricCredentialManager.getSavedCredentials()
            // Null means nothing is stored, so biometrics are switched off in the UI and the user
            // is pointed to manual login.
            if (credentials == null) {
                _loginUiState.update {
                    it.copy(
                        isSubmitting = false,
                        canUseBiometrics = false,
                        savedUsername = "",
                        userMessage = "Por favor inicie sesión una vez con su usuario y contraseña para vincular su huella."
                    )
                }
                return@launch
            }

            // Replays the stored username and password against the server, just like a manual
            // login.
            val result = authRepository.login(
                username = credentials.username,
                password = credentials.password
            )
            result.onFailure { error ->
                val mapped = NetworkErrorMapper.map(error)
                // Solo borrar si las credenciales ya no sirven; en otros errores conservamos la huella guardada.
                if (mapped.httpCode == 401 || mapped.httpCode == 403) {
                    runCatching { biometricCredentialManager.clearCredentials() }
                }
                // Checked again after the possible clear. A 401 or 403 leaves no credentials and
                // hides biometrics, while a timeout, for example, keeps both the credentials and
                // the saved username.
                val canBio = biometricCredentialManager.hasSavedCredentials()
                _loginUiState.update {
                    it.copy(
                        isSubmitting = false,
                        canUseBiometrics = canBio,
                        savedUsername = if (canBio) credentials.username else "",
                        userMessage = mapped.userMessage
                    )
                }
            }.onSuccess {
                _isBiometricUnlockRequired.value = false
                _shouldAutoPromptBiometrics.value = false
                // Puts the stored username back into the field so a later manual login starts
                // prefilled.
                _loginUiState.update {
                    it.copy(
                        isSubmitting = false,
                        usernameInput = credentials.username,
                        passwordInput = "",
                        isPasswordVisible = false,
                        canUseBiometrics = true,
                        savedUsername = credentials.username,
                        userMessage = null
                    )
                }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            _isBiometricUnlockRequired.value = false
            _shouldAutoPromptBiometrics.value = false
            // Resetear estado del ViewModel antes de limpiar la sesión.
            _loginUiState.value = LoginUiState()
            authRepository.logout()
            // Runs with the unlock flag already false, so biometrics stay available only if
            // credentials remain stored. The default autoPrompt of false means no automatic prompt
            // follows a logout.
            refreshBiometricState()
        }
    }
}
