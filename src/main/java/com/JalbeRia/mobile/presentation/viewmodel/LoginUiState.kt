package com.JalbeRia.mobile.presentation.viewmodel

/**
 * Immutable login screen snapshot; defaults form the initial state, and a null userMessage means
 * no error is shown.
 */
data class LoginUiState(
    val usernameInput: String = "",
    val passwordInput: String = "",
    val isPasswordVisible: Boolean = false,
    val rememberWithBiometrics: Boolean = true,
    val canUseBiometrics: Boolean = false,
    val savedUsername: String = "",
    val isSubmitting: Boolean = false,
    val userMessage: String? = null,
)
