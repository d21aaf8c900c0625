/*
 * Composes an icon button that calls togglePasswordVisibility on the view model when tapped,
 * showing the eye icon chosen from the current login state.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel
import com.JalbeRia.mobile.presentation.viewmodel.LoginUiState

@Composable
internal fun PasswordVisibilityButton(
    authViewModel: AuthViewModel,
    loginState: State<LoginUiState>,
) {
    IconButton(onClick = authViewModel::togglePasswordVisibility) {
        PasswordVisibilityIcon(loginState = loginState)
    }
}
