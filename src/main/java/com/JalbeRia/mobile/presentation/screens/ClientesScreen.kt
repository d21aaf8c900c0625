/*
 * Lists customers with a search field and defines ClienteResumen, the summary block shared with
 * the customer detail. The top bar and its settings action are always drawn. The search, status
 * and list only appear once a view model is given; they then observe its state, request the first
 * load and send query edits back to it.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.domain.model.Cliente
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.ClientesViewModel

@Composable
fun ClientesScreen(
    viewModel: ClientesViewModel?,
    onNavigateToDetail: (Cliente) -> Unit,
    onOpenSettings: () -> Unit
) {
    ModuleScaffold("Clientes", onSettings = onOpenSettings) {
        // The route may have no view model yet; then only the bar is shown.
        if (viewModel == null) return@ModuleScaffold
        // The state is collected inside the scaffold content, after the null check, because there
        // is no flow to collect without a view model.
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        // Keyed on the instance, so a new view model gets its own first load.
        LaunchedEffect(viewModel) { viewModel.loadIfNeeded() }
        ModuleSearchField(state.query, viewModel::onQueryChange, "Buscar por nombre, código o RIF")
        ModuleStatus(state.isLoading, state.error, isEmpty = state.clientes.isEmpty())
        // Every row in state.clientes is drawn lazily. This screen asks for no further pages.
        LazyColumn(contentPadding = PaddingValues(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.clientes) { cliente ->
                ModuleCard(onClick = { onNavigateToDetail(cliente) }) {
                    Text(cliente.cliDes, style = MaterialTheme.typography.titleMedium)
                    ClienteResumen(cliente)
                }
            }
        }
    }
}

/** Code, RIF, balance, status and credit condition: the list row and the top of the detail. */
@Composable
internal fun ClienteResumen(cliente: Cliente) {
    // The lines are emitted into the caller's column, so they stack under whatever the caller
    // placed above them.
    Text("Código: ${cliente.coCli}   RIF: ${cliente.rif}")
    Text("Saldo: ${formatMoney(cliente.saldo)}")
    // "Activo" uses a fixed colour, while "Inactivo" uses the theme's error colour.
    Text(
        if (cliente.activo) "Activo" else "Inactivo",
        color = if (cliente.activo) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.labelLarge
    )
    Text("Condición: ${cliente.condicionPago}")
}
