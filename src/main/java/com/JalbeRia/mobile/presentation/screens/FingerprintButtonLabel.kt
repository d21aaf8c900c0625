package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.JalbeRia.mobile.presentation.viewmodel.LoginUiState

/**
 * RowScope receiver puts icon, spacer and text in one row. The label re-reads
 * savedUsername on each recomposition, so a newly remembered user appears without further
 * wiring.
 */
@Composable
internal fun RowScope.FingerprintButtonLabel(loginState: State<LoginUiState>) {
    Icon(
        imageVector = Icons.Outlined.Fingerprint,
        contentDescription = "Ingresar con huella",
        modifier = Modifier.size(22.dp),
    )
    Spacer(modifier = Modifier.width(10.dp))
    // Show the remembered biometric user, if any, next to the label
    val rememberedUser = loginState.value.savedUsername
    // isNotBlank treats empty and whitespace-only names as absent: "ana" gives "Ingresar con
    // huella (ana)", "  " gives plain "Ingresar con huella".
    val fingerprintLabel = if (rememberedUser.isNotBlank()) {
        "Ingresar con huella ($rememberedUser)"
    } else {
        "Ingresar con huella"
    }
    Text(
        text = fingerprintLabel,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall,
    )
}
