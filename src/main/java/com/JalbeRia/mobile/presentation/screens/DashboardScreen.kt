/*
 * Home screen with a greeting, a card showing backend and database health, shortcut cards for the
 * modules the user may open, and buttons to the full module list and to more options. Health comes
 * from DashboardViewModel's status flow. It is refreshed when the screen enters and again from the
 * refresh icon. Without a view model, the card shows a default SystemStatus and the refresh icon
 * does nothing. Without a user, every shortcut is shown and the greeting has no name.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.domain.model.AuthUser
import com.JalbeRia.mobile.domain.model.EnterpriseModuleType
import com.JalbeRia.mobile.domain.model.HealthCheckResult
import com.JalbeRia.mobile.presentation.theme.success
import com.JalbeRia.mobile.presentation.viewmodel.DashboardViewModel
import com.JalbeRia.mobile.presentation.viewmodel.SystemStatus

/**
 * VENDEDORES and REPORTES never appear as shortcuts. Every other EnterpriseModuleType entry does,
 * in declaration order, as long as it passes the access filter below.
 */
private val shortcutModules = EnterpriseModuleType.entries - EnterpriseModuleType.VENDEDORES - EnterpriseModuleType.REPORTES

@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel?,
    currentUser: AuthUser?,
    onOpenClientes: () -> Unit,
    onOpenModule: (EnterpriseModuleType) -> Unit,
    onOpenGestion: () -> Unit,
    onOpenMore: () -> Unit
) {
    val status = viewModel?.status?.collectAsStateWithLifecycle()?.value ?: SystemStatus()
    // Checked again on every visit: the server address may have changed in Configuración since.
    LaunchedEffect(viewModel) { viewModel?.refreshStatus() }
    // A missing or blank nombre falls back to the username. For example, nombre "  " with username
    // "vendedor1" greets "Hola, vendedor1".
    val name = currentUser?.let { it.nombre?.takeIf(String::isNotBlank) ?: it.username }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = if (name != null) "Hola, $name" else "Hola",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    HealthStatusLine("Servidor", status.backend)
                    HealthStatusLine("Base de datos", status.database)
                }
                // The manual refresh calls the same method as the entry effect.
                IconButton(onClick = { viewModel?.refreshStatus() }) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "Actualizar estado")
                }
            }
        }
        Text("Accesos directos", style = MaterialTheme.typography.titleMedium)
        // The != false test keeps a module when the user may access it and also when there is no
        // user at all. A user with the ADMIN role passes for every module. CLIENTES opens through
        // its own callback, and every other shortcut goes through onOpenModule.
        shortcutModules.filter { currentUser?.canAccessModule(it) != false }.forEach { module ->
            Card(
                onClick = { if (module == EnterpriseModuleType.CLIENTES) onOpenClientes() else onOpenModule(module) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(module.icon(), contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(16.dp))
                    Text(module.title, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
        // Both buttons take an equal share of the row's width.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onOpenGestion, modifier = Modifier.weight(1f)) { Text("Todos los módulos") }
            OutlinedButton(onClick = onOpenMore, modifier = Modifier.weight(1f)) { Text("Más opciones") }
        }
    }
}

/** "Servidor: <message>" in green or the error colour; a null result is still being checked. */
@Composable
internal fun HealthStatusLine(label: String, result: HealthCheckResult?) {
    // The message comes from the result itself, so this line only chooses the colour: muted while
    // the result is null, the theme's success colour when available, and the error colour
    // otherwise.
    Text(
        text = "$label: ${result?.message ?: "verificando..."}",
        color = when {
            result == null -> MaterialTheme.colorScheme.onSurfaceVariant
            result.available -> MaterialTheme.colorScheme.success
            else -> MaterialTheme.colorScheme.error
        },
        style = MaterialTheme.typography.bodyMedium
    )
}
