/*
 * Shows the signed-in user, the server health and the links to settings and logout. It also works
 * without a dashboard view model, in which case the health line receives null.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.domain.model.AuthUser
import com.JalbeRia.mobile.presentation.viewmodel.DashboardViewModel

@Composable
fun MoreScreen(
    viewModel: DashboardViewModel?,
    currentUser: AuthUser?,
    onOpenSettings: () -> Unit,
    onLogout: () -> Unit
) {
    // A null viewModel skips collecting entirely and leaves status null, which HealthStatusLine
    // then receives as the backend value.
    val status = viewModel?.status?.collectAsStateWithLifecycle()?.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The headline falls back step by step: a blank nombre gives way to the username, and with
        // no user at all it reads "Sin sesión". For example, nombre "" with username "v01" shows
        // "v01".
        ListItem(
            leadingContent = { Icon(Icons.Outlined.Person, contentDescription = null) },
            headlineContent = {
                Text(
                    currentUser?.nombre?.takeIf(String::isNotBlank) ?: currentUser?.username ?: "Sin sesión",
                    fontWeight = FontWeight.Bold
                )
            },
            supportingContent = {
                Column {
                    currentUser?.let { Text("Usuario: ${it.username}") }
                    // The role line is left out when rol is null, and both supporting lines are
                    // left out when there is no user.
                    currentUser?.rol?.let { Text("Rol: $it") }
                }
            }
        )
        HealthStatusLine("Servidor", status?.backend)
        HorizontalDivider()
        ListItem(
            leadingContent = { Icon(Icons.Outlined.Settings, contentDescription = null) },
            headlineContent = { Text("Configuración") },
            modifier = Modifier.clickable(onClick = onOpenSettings)
        )
        HorizontalDivider()
        // Logout is drawn in the scheme's error colours. The screen only calls onLogout and clears
        // nothing itself.
        Button(
            onClick = onLogout,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError
            ),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Cerrar sesión")
        }
    }
}
