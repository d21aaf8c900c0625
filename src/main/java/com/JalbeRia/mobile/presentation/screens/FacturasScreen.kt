/*
 * Lists invoices with a currency toggle and a search field, with all the state held by
 * FacturasViewModel. Tapping a card passes that invoice to the detail callback. Unlike the
 * accounts receivable list, these cards carry no expiry badge.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.domain.model.Factura
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.FacturasViewModel

@Composable
fun FacturasScreen(
    viewModel: FacturasViewModel,
    onNavigateToDetail: (Factura) -> Unit,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Requests the first load once per view model instance. Later searches go through
    // onQueryChange.
    LaunchedEffect(viewModel) { viewModel.loadIfNeeded() }

    ModuleScaffold("Facturas", onBack = onBack) {
        CurrencyToggle(state.enDolares, viewModel::setEnDolares)
        ModuleSearchField(state.query, viewModel::onQueryChange, "Buscar por número, código o cliente")
        ModuleStatus(state.isLoading, state.error, isEmpty = state.facturas.isEmpty())
        LazyColumn(contentPadding = PaddingValues(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each card converts with its own invoice's rate, so two invoices with equal Bs totals
            // can show different dollar amounts.
            items(state.facturas) { factura ->
                FacturaCard(factura, state.enDolares, onClick = { onNavigateToDetail(factura) })
            }
        }
    }
}
