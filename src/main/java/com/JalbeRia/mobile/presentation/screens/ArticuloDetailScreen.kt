/*
 * Shows one article's prices, its stock totals and its stock in each warehouse. When the screen
 * opens with a code, it asks the shared ArticulosViewModel to load that article. It then draws the
 * article only if the loaded selection matches the requested code, ignoring case and surrounding
 * spaces, so an article from an earlier visit is never shown while the new one loads.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.ArticulosViewModel

@Composable
fun ArticuloDetailScreen(
    coArt: String,
    viewModel: ArticulosViewModel,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on coArt, so the load runs once for each code and runs again only when a different
    // code arrives. Recomposition alone does not repeat it.
    LaunchedEffect(coArt) { viewModel.loadDetail(coArt) }
    // The shared view model may still hold the article opened before.
    val articulo = state.selectedArticulo?.takeIf { it.coArt.trim().equals(coArt.trim(), ignoreCase = true) }

    ModuleScaffold("Detalle del artículo", onBack = onBack, scrollable = true) {
        ModuleStatus(state.isLoadingDetail, state.detailError)
        // The status line stays above this return, so the loading bar or the error still shows
        // while no matching article is available.
        if (articulo == null) return@ModuleScaffold
        Text(articulo.artDes, style = MaterialTheme.typography.titleLarge)
        Text("Código: ${articulo.coArt}")
        // The five price levels are listed in order and numbered from 1, so precVta3 prints as
        // "Precio 3".
        with(articulo) { listOf(precVta1, precVta2, precVta3, precVta4, precVta5) }
            .forEachIndexed { i, precio -> Text("Precio ${i + 1}: ${formatMoney(precio)}") }
        Text("Unidad: ${articulo.uniVenta}")
        Text("Línea: ${articulo.coLin}")
        Text("Categoría: ${articulo.coCat}")
        Text("Stock actual: ${formatCantidad(articulo.stockAct)}")
        Text("Stock comprometido: ${formatCantidad(articulo.stockCom)}")
        Text("Disponible: ${formatCantidad(articulo.disponible)}", style = MaterialTheme.typography.titleMedium)
        Text("Almacén: ${articulo.almacenIdentificado}")
        articulo.almacenes.forEach { almacen ->
            ModuleCard {
                // A null or blank description is dropped. The header reads "code - description",
                // or just the code when there is no description.
                Text(listOfNotNull(almacen.coAlma, almacen.desAlma?.takeIf { it.isNotBlank() }).joinToString(" - "), style = MaterialTheme.typography.titleSmall)
                Text("Actual: ${formatCantidad(almacen.stockAct)}   Comprometido: ${formatCantidad(almacen.stockCom)}")
                Text("Disponible: ${formatCantidad(almacen.disponible)}")
            }
        }
    }
}
