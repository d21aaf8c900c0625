/*
 * Adapts the view model's username handler to a (String) -> Unit, forwarding each value unchanged.
 */
package com.JalbeRia.mobile.presentation.screens

import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel

internal class UsernameChangeFunction(
    private val viewModel: AuthViewModel,
) : (String) -> Unit {
    override fun invoke(username: String) {
        viewModel.onUsernameChange(username)
    }
}
