/*
 * Renders the login button's content inside the caller's row, switching on the isSubmitting flag
 * of the login state. While a submission runs, it shows a small spinner tinted for the primary
 * surface, a spacer and a busy label. Otherwise it shows only the sign-in label.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.JalbeRia.mobile.presentation.viewmodel.LoginUiState

@Composable
internal fun RowScope.LoginButtonLabel(loginState: State<LoginUiState>) {
    // Reading loginState.value here means this label recomposes whenever the state changes, so the
    // spinner appears and disappears together with isSubmitting.
    if (loginState.value.isSubmitting) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.2.dp,
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = "Autenticando...",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    } else {
        Text(
            text = "Iniciar Sesión",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
