package com.JalbeRia.mobile.presentation.viewmodel

/**
 * Immutable login screen snapshot; defaults form the initial state, and a null errorMessage means
 * no error is shown.
 */
data class LoginUiState(
    val usernameInput: String = "",
    val passwordInput: String = "",
    val isPasswordVisible: Boolean = false,
    val rememberWithBiometrics: Boolean = true,
    val hasSavedBiometricCredentials: Boolean = false,
    val savedBiometricUsername: String = "",
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
)
