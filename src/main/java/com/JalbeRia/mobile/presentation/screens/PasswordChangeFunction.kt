/*
 * Adapts the view model's password handler to a (String) -> Unit, forwarding each value unchanged.
 */
package com.JalbeRia.mobile.presentation.screens

import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel

internal class PasswordChangeFunction(
    private val viewModel: AuthViewModel,
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.onPasswordChange(password)
    }
}
