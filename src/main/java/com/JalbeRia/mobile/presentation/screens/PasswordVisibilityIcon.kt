/*
 * Draws the password visibility icon, picking both its image and its accessibility description
 * from isPasswordVisible in the login state.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.JalbeRia.mobile.presentation.viewmodel.LoginUiState

@Composable
internal fun PasswordVisibilityIcon(loginState: State<LoginUiState>) {
    // A visible password shows the crossed-out eye, with a hide description, to signal that a tap
    // will hide it; a hidden password shows the open eye with a show description.
    Icon(
        imageVector = if (loginState.value.isPasswordVisible) {
            Icons.Outlined.VisibilityOff
        } else {
            Icons.Outlined.Visibility
        },
        contentDescription = if (loginState.value.isPasswordVisible) {
            "Ocultar contrase\u00f1a"
        } else {
            "Mostrar contrase\u00f1a"
        },
    )
}
