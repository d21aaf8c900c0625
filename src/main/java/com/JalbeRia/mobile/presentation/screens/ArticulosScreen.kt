/*
 * Lists articles with a search field and loads further pages as the user scrolls down. The view
 * model holds the query, the rows and the loading flags. The screen only observes them, asks for
 * the first load once, and calls loadNextPage while the last visible row is near the end of the
 * list. Tapping a row passes that article to the detail callback.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.domain.model.Articulo
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.ArticulosViewModel

@Composable
fun ArticulosScreen(
    viewModel: ArticulosViewModel,
    onNavigateToDetail: (Articulo) -> Unit,
    onNavigateBack: () -> Unit,
    onNavigateSettings: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Keyed on the view model instance, so the first load is requested once rather than on every
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.loadIfNeeded() }

    // Five rows before the end, so the next page arrives before the user gets there.
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            // Before anything has been laid out there is no visible item, so the answer is false
            // and no page is requested yet.
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf false
            // For example, with 40 items the value turns true once row index 34 is visible (40 −
            // 6). The progress row, when shown, also counts in totalItemsCount.
            last >= info.totalItemsCount - 6
        }
    }
    // Keyed on the size too: after a page that still leaves nearEnd true, the next one must follow.
    LaunchedEffect(nearEnd, state.articulos.size) {
        // No isLoadingMore or end-of-data check is made here. Each time a key changes while
        // nearEnd is true, loadNextPage is called.
        if (nearEnd) viewModel.loadNextPage()
    }

    ModuleScaffold("Artículos", onBack = onNavigateBack, onSettings = onNavigateSettings) {
        ModuleSearchField(state.query, viewModel::onQueryChange, "Buscar por código o descripción")
        ModuleStatus(state.isLoading, state.error, isEmpty = state.articulos.isEmpty())
        LazyColumn(state = listState, contentPadding = PaddingValues(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.articulos) { articulo ->
                ModuleCard(onClick = { onNavigateToDetail(articulo) }) {
                    Text(articulo.coArt, style = MaterialTheme.typography.labelLarge)
                    Text(articulo.artDes, style = MaterialTheme.typography.titleMedium)
                    Text("Disponible: ${formatCantidad(articulo.disponible)}")
                    Text("Precio: ${formatMoney(articulo.precVta1)}")
                }
            }
            // The progress row is added as the last list item, below the loaded rows, only while a
            // further page is loading.
            if (state.isLoadingMore) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
    }
}
