/*
 * Adapts the view model's remember-biometrics toggle to a (Boolean) -> Unit, passing each enabled
 * value straight through.
 */
package com.JalbeRia.mobile.presentation.screens

import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel

internal class RememberBiometricsFunction(
    private val viewModel: AuthViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.onToggleRememberBiometrics(enabled)
    }
}
