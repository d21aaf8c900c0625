/*
 * Immutable snapshot of the settings form; its defaults, taken from ApiConfig and the development
 * environment, form the initial state, and the message and health-result fields start as null.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import com.JalbeRia.mobile.config.ApiConfig
import com.JalbeRia.mobile.config.AppEnvironment
import com.JalbeRia.mobile.domain.model.HealthCheckResult

/**
 * Timeouts are held as the typed text, defaulting to the ApiConfig second values rendered as
 * decimal strings, so any conversion to numbers must happen outside this class.
 */
data class SettingsFormUiState(
    val baseUrlInput: String = ApiConfig.DEFAULT_BASE_URL,
    val environment: AppEnvironment = AppEnvironment.DEVELOPMENT,
    val connectTimeoutInput: String = ApiConfig.DEFAULT_CONNECT_TIMEOUT_SECONDS.toString(),
    val readTimeoutInput: String = ApiConfig.DEFAULT_READ_TIMEOUT_SECONDS.toString(),
    val useDynamicColors: Boolean = true,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isTesting: Boolean = false,
    val backendHealth: HealthCheckResult? = null,
    val sqlHealth: HealthCheckResult? = null,
)
