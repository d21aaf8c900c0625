/*
 * Shows the record for one customer code, loaded through the shared ClientesViewModel when the
 * screen opens with that code. The top lines come from ClienteResumen, the same block the list
 * rows use, followed by credit limit, address, phones and seller.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.ClientesViewModel

@Composable
fun ClienteDetailScreen(
    coCli: String,
    viewModel: ClientesViewModel,
    onNavigateBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on coCli, so only a different code triggers a reload.
    LaunchedEffect(coCli) { viewModel.loadCliente(coCli) }
    // The shared view model may still hold the customer opened before.
    val cliente = state.selectedCliente?.takeIf { it.coCli == coCli }

    ModuleScaffold("Ficha del cliente", onBack = onNavigateBack, scrollable = true) {
        ModuleStatus(state.isLoadingDetail, state.detailError)
        // Unlike the article and invoice detail screens, the code match here is exact, with no
        // trimming and no case folding.
        if (cliente != null) {
            Text(cliente.cliDes, style = MaterialTheme.typography.titleLarge)
            ClienteResumen(cliente)
            Text("Límite de crédito: ${formatMoney(cliente.limiteCredito)}")
            Text("Dirección: ${cliente.direccion}")
            Text("Teléfonos: ${cliente.telefonos}")
            Text("Vendedor: ${cliente.vendedor}")
        }
    }
}
