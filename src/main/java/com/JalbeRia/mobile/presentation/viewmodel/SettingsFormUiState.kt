package com.JalbeRia.mobile.presentation.viewmodel

import com.JalbeRia.mobile.config.AppEnvironment
import com.JalbeRia.mobile.domain.model.HealthCheckResult

/**
 * Timeouts are held as strings so the form keeps text exactly as typed; the health-check results
 * stay null until a result exists.
 */
data class SettingsFormUiState(
    val baseUrlInput: String = "http://203.0.113.10:8081/",
    val environment: AppEnvironment = AppEnvironment.DEVELOPMENT,
    val connectTimeoutInput: String = "10",
    val readTimeoutInput: String = "15",
    val useDynamicColors: Boolean = true,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isTesting: Boolean = false,
    val backendHealth: HealthCheckResult? = null,
    val sqlHealth: HealthCheckResult? = null,
)
