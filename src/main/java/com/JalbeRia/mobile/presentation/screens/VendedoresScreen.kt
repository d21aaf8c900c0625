/*
 * Lists salespeople from VendedoresViewModel under a search field. Edits go to onQueryChange, and
 * the list, loading flag and error come back through uiState.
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.VendedoresViewModel

@Composable
fun VendedoresScreen(
    viewModel: VendedoresViewModel,
    onNavigateBack: () -> Unit,
    onNavigateSettings: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Runs on entry, keyed to the view model, so it is not repeated on every recomposition.
    LaunchedEffect(viewModel) { viewModel.loadIfNeeded() }

    ModuleScaffold("Vendedores", onBack = onNavigateBack, onSettings = onNavigateSettings) {
        ModuleSearchField(state.query, viewModel::onQueryChange, "Buscar por nombre o código")
        ModuleStatus(state.isLoading, state.error, isEmpty = state.vendedores.isEmpty())
        // The list is lazy, so only the visible cards are composed. items has no key, so rows are
        // identified by position when the filtered list changes.
        LazyColumn(contentPadding = PaddingValues(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.vendedores) { vendedor ->
                ModuleCard {
                    Text(vendedor.venDes, style = MaterialTheme.typography.titleMedium)
                    Text("Código: ${vendedor.coVen}")
                    Text("Teléfonos: ${vendedor.telefonos}")
                }
            }
        }
    }
}
