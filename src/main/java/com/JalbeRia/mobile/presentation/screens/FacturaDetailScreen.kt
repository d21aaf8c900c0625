/*
 * Shows one invoice: its header card, its exchange rate, and each line with quantity, warehouse,
 * price and net amount. When the screen opens, it asks the shared FacturasViewModel to load that
 * number. It shows the result only when the selected invoice's number matches, ignoring
 * surrounding spaces. The currency flag is read from the view model's state and changed through
 * setEnDolares.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.FacturasViewModel

@Composable
fun FacturaDetailScreen(
    facturaNumber: String,
    viewModel: FacturasViewModel,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(facturaNumber) { viewModel.loadFactura(facturaNumber) }
    // The shared view model may still hold the invoice opened before.
    val factura = state.selectedFactura?.takeIf { it.factNum.trim() == facturaNumber.trim() }
    val enDolares = state.enDolares

    ModuleScaffold("Detalle de factura", onBack = onBack, scrollable = true) {
        // The toggle sits above the status line, so the currency can be switched while the invoice
        // is still loading.
        CurrencyToggle(enDolares, viewModel::setEnDolares)
        ModuleStatus(state.isLoadingDetail, state.detailError)
        if (factura == null) return@ModuleScaffold
        FacturaCard(factura, enDolares)
        // The rate is shown as a plain number with no currency prefix, whichever currency is
        // selected.
        Text("Tasa: ${formatMoney(factura.tasa)}")
        Text("Renglones", style = MaterialTheme.typography.titleMedium)
        factura.renglones.forEach { renglon ->
            ModuleCard {
                Text("${renglon.coArt} - ${renglon.artDes}", style = MaterialTheme.typography.titleSmall)
                Text("Cantidad: ${formatCantidad(renglon.cantidad)}   Almacén: ${renglon.coAlma}")
                // Line amounts use the invoice's rate. For example, a line with neto 730 Bs at a
                // tasa of 36.5 shows "$ 20,00" when dollars are selected.
                Text("Precio: ${formatMonto(factura.monto(renglon.precVta, enDolares), enDolares)}")
                Text("Neto: ${formatMonto(factura.monto(renglon.neto, enDolares), enDolares)}")
            }
        }
    }
}
