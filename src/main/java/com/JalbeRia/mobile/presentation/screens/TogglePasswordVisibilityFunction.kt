/*
 * Adapts the view model's password visibility toggle to a no-argument () -> Unit callback object.
 */
package com.JalbeRia.mobile.presentation.screens

import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel

internal class TogglePasswordVisibilityFunction(
    private val viewModel: AuthViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.togglePasswordVisibility()
    }
}
