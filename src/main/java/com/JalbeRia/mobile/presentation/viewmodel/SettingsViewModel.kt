/*
 * Backs a settings form for the API connection configuration. The state flow holds raw text
 * inputs, which the init block fills from the config manager once it is ready, and each field
 * handler overwrites its own input while clearing stale messages. Saving and connection testing
 * both go through validateAndPersist, which either shows the validation reason or stores the
 * config and writes the stored values back into the form. Testing then runs backend and SQL health
 * checks concurrently and publishes both results. The dynamic-colors switch is the only input
 * persisted as soon as it changes, without validation.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.JalbeRia.mobile.config.ApiConfig
import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.config.AppEnvironment
import com.JalbeRia.mobile.domain.repository.SystemHealthRepository
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val apiConfigManager: ApiConfigManager,
    private val systemHealthRepository: SystemHealthRepository
) : ViewModel() {

    /**
     * Timeouts are kept as strings so a half-typed or empty field can be shown exactly as entered;
     * they are parsed only when saving.
     */
    private val _uiState = MutableStateFlow(SettingsFormUiState())
    val uiState: StateFlow<SettingsFormUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Waits for the stored config so the form starts from saved values; if the user edits
            // a field before this resumes, these copied fields overwrite that edit.
            val config = apiConfigManager.awaitInitialized()
            _uiState.update {
                it.copy(
                    baseUrlInput = config.baseUrl,
                    environment = config.environment,
                    connectTimeoutInput = config.connectTimeoutSeconds.toString(),
                    readTimeoutInput = config.readTimeoutSeconds.toString(),
                    useDynamicColors = config.useDynamicColors
                )
            }
        }
    }

    fun onBaseUrlChange(value: String) {
        _uiState.update {
            it.copy(
                baseUrlInput = value,
                errorMessage = null,
                successMessage = null
            )
        }
    }

    fun onEnvironmentChange(environment: AppEnvironment) {
        _uiState.update {
            it.copy(
                environment = environment,
                errorMessage = null,
                successMessage = null
            )
        }
    }

    /**
     * Keeps only digits and at most three of them, so "1a2b345" becomes "123". The input is
     * therefore either empty or parses as a Long.
     */
    fun onConnectTimeoutChange(value: String) {
        _uiState.update {
            it.copy(
                connectTimeoutInput = value.filter { currentChar -> currentChar.isDigit() }.take(3),
                errorMessage = null,
                successMessage = null
            )
        }
    }

    fun onReadTimeoutChange(value: String) {
        _uiState.update {
            it.copy(
                readTimeoutInput = value.filter { currentChar -> currentChar.isDigit() }.take(3),
                errorMessage = null,
                successMessage = null
            )
        }
    }

    /**
     * Unlike the other fields, this one is saved at once and bypasses validation; the error and
     * success messages are left as they are.
     */
    fun onDynamicColorsChange(enabled: Boolean) {
        _uiState.update { it.copy(useDynamicColors = enabled) }
        viewModelScope.launch {
            apiConfigManager.setUseDynamicColors(enabled)
        }
    }

    fun openTutorial() {
        apiConfigManager.openTutorial()
    }

    /**
     * Returns false, with errorMessage set, when the form is invalid; nothing is stored in that
     * case.
     */
    private suspend fun validateAndPersist(): Boolean {
        val currentState = _uiState.value
        // An empty timeout field gives null from toLongOrNull, so the default is used instead of
        // failing.
        val connectSeconds = currentState.connectTimeoutInput.toLongOrNull() ?: ApiConfig.DEFAULT_CONNECT_TIMEOUT_SECONDS
        val readSeconds = currentState.readTimeoutInput.toLongOrNull() ?: ApiConfig.DEFAULT_READ_TIMEOUT_SECONDS
        val candidate = ApiConfig(
            baseUrl = currentState.baseUrlInput,
            environment = currentState.environment,
            connectTimeoutSeconds = connectSeconds,
            readTimeoutSeconds = readSeconds,
            useDynamicColors = currentState.useDynamicColors
        )

        // Validation can return a normalized URL, which is what gets stored rather than the raw
        // input.
        val normalizedBaseUrl = when (val validation = candidate.validate()) {
            is ApiConfig.ValidationResult.Invalid -> {
                _uiState.update { it.copy(errorMessage = validation.reason, successMessage = null) }
                return false
            }
            is ApiConfig.ValidationResult.Valid -> validation.normalizedUrl
        }

        val saved = apiConfigManager.updateConfig(
            baseUrl = normalizedBaseUrl,
            environment = currentState.environment,
            connectTimeoutSeconds = connectSeconds,
            readTimeoutSeconds = readSeconds,
            useDynamicColors = currentState.useDynamicColors
        )

        // Refreshes the inputs from what the manager actually saved, which can differ from the
        // typed text, for example "05" becoming "5". The success message is left for the callers
        // to set.
        _uiState.update {
            it.copy(
                baseUrlInput = saved.baseUrl,
                connectTimeoutInput = saved.connectTimeoutSeconds.toString(),
                readTimeoutInput = saved.readTimeoutSeconds.toString(),
                errorMessage = null
            )
        }

        return true
    }

    /**
     * The success message is shown only after validation and storage have both completed.
     */
    fun saveConfiguration() {
        viewModelScope.launch {
            val isValid = validateAndPersist()
            if (!isValid) return@launch

            _uiState.update {
                it.copy(successMessage = "Configuración guardada y aplicada correctamente.")
            }
        }
    }

    /**
     * The config is validated and saved before any health check runs; invalid input returns early
     * and leaves the previous health results shown.
     */
    fun testConnection() {
        viewModelScope.launch {
            val isValid = validateAndPersist()
            if (!isValid) return@launch

            // Clears the old results and sets isTesting before the checks start, so stale results
            // are not shown next to a running test.
            _uiState.update {
                it.copy(
                    isTesting = true,
                    successMessage = null,
                    backendHealth = null,
                    sqlHealth = null
                )
            }

            // Disparamos todas las validaciones en paralelo
            val backendDeferred = async { systemHealthRepository.checkBackend() }
            // Both checks start before either is awaited, so they run concurrently and the total
            // wait is about the slower of the two.
            val sqlDeferred = async { systemHealthRepository.checkSqlDatabase() }

            val backendRes = backendDeferred.await()
            val sqlRes = sqlDeferred.await()

            // The success message depends only on the backend result; the SQL result is shown but
            // does not affect it.
            _uiState.update {
                it.copy(
                    isTesting = false,
                    backendHealth = backendRes,
                    sqlHealth = sqlRes,
                    successMessage = if (backendRes.available) "Conexión verificada y configuración guardada." else null
                )
            }
        }
    }

    /**
     * Only the form inputs are reset; nothing is stored until the user saves, and useDynamicColors
     * is left unchanged.
     */
    fun resetToDefaultTemplate() {
        _uiState.update {
            it.copy(
                baseUrlInput = ApiConfig.DEFAULT_TEMPLATE_URL,
                environment = AppEnvironment.DEVELOPMENT,
                connectTimeoutInput = ApiConfig.DEFAULT_CONNECT_TIMEOUT_SECONDS.toString(),
                readTimeoutInput = ApiConfig.DEFAULT_READ_TIMEOUT_SECONDS.toString(),
                errorMessage = null,
                successMessage = null,
                backendHealth = null,
                sqlHealth = null
            )
        }
    }
}
