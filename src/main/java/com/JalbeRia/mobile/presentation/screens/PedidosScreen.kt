/*
 * Walks the user through placing an order in three steps: pick a customer, add articles with
 * quantities to a cart, then confirm. Which step shows depends on two fields of PedidosViewModel's
 * state, checked in a fixed order: first a registered order, then the customer. Searches, cart
 * changes and sending all go to the view model. The screen itself keeps only which article card is
 * open and the quantity typed into it.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.presentation.components.*
import com.JalbeRia.mobile.presentation.viewmodel.PedidosUiState
import com.JalbeRia.mobile.presentation.viewmodel.PedidosViewModel

@Composable
fun PedidosScreen(
    viewModel: PedidosViewModel,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, so it runs on entry and not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.loadIfNeeded() }

    // A plain scrolling column: one page of 20 articles plus the cart, all of it kept in the tree.
    ModuleScaffold("Pedidos", onBack = onBack, onSettings = onOpenSettings, scrollable = true) {
        val registrado = state.pedidoRegistrado
        val cliente = state.cliente
        // Order matters here. A registered order is shown whatever the customer field holds, and
        // the customer check comes only after it.
        when {
            registrado != null -> {
                Text("Pedido N° ${registrado.factNum} registrado", style = MaterialTheme.typography.titleLarge)
                registrado.renglones.forEach { r ->
                    ModuleCard {
                        Text("Renglón ${r.rengNum}: ${r.coArt}", style = MaterialTheme.typography.titleSmall)
                        Text("Almacén: ${r.coAlma}   Cantidad: ${formatCantidad(r.cantidad)}")
                        Text("Neto: ${formatMoney(r.neto)}")
                    }
                }
                Button(onClick = viewModel::nuevoPedido, modifier = Modifier.fillMaxWidth()) { Text("Nuevo pedido") }
            }
            cliente == null -> {
                Text("Paso 1: Seleccione el cliente", style = MaterialTheme.typography.titleMedium)
                ModuleSearchField(state.clienteQuery, viewModel::onClienteQueryChange, "Buscar cliente")
                ModuleStatus(state.isSearching, state.searchError, isEmpty = state.clientes.isEmpty())
                state.clientes.forEach { c ->
                    ModuleCard(onClick = { viewModel.selectCliente(c) }) {
                        Text(c.cliDes, style = MaterialTheme.typography.titleSmall)
                        Text("Código: ${c.coCli}   RIF: ${c.rif}")
                    }
                }
            }
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Cliente: ${cliente.cliDes} (${cliente.coCli})", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                    // Starts this order over from step 1, so a wrongly picked or refused customer is no dead end.
                    TextButton(onClick = viewModel::nuevoPedido, enabled = !state.isSending) { Text("Cambiar cliente") }
                }
                ArticulosYCarrito(state, viewModel)
            }
        }
    }
}

/**
 * Steps 2 and 3 of the order. The remembered selection lives only while this composable stays in
 * the tree, so whenever the screen leaves this branch, the open article and its typed quantity are
 * dropped.
 */
@Composable
private fun ArticulosYCarrito(state: PedidosUiState, viewModel: PedidosViewModel) {
    // The article being added and its typed quantity are input of this screen only.
    var seleccionado by remember { mutableStateOf<String?>(null) }
    var cantidadText by remember { mutableStateOf("") }

    Text("Paso 2: Agregue artículos", style = MaterialTheme.typography.titleMedium)
    ModuleSearchField(state.articuloQuery, viewModel::onArticuloQueryChange, "Buscar artículo por código o descripción")
    ModuleStatus(state.isSearching, state.searchError, isEmpty = state.articulos.isEmpty())
    state.articulos.forEach { articulo ->
        ModuleCard(onClick = { seleccionado = articulo.coArt; cantidadText = "" }) {
            Text("${articulo.coArt} - ${articulo.artDes}", style = MaterialTheme.typography.titleSmall)
            Text("Disponible: ${formatCantidad(articulo.disponible)}   Precio: ${formatMoney(articulo.precVta1)}")
            if (seleccionado == articulo.coArt) {
                OutlinedTextField(
                    value = cantidadText,
                    onValueChange = { cantidadText = it },
                    label = { Text("Cantidad") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )
                // A comma is read as a decimal point, so "1,5" becomes 1.5 and " 2 " becomes 2.0.
                // The card closes only when addToCart returns true, so after a refusal the typed
                // value stays in view.
                Button(onClick = {
                    // Unreadable text counts as zero, which the view model refuses with its message.
                    val cantidad = cantidadText.trim().replace(',', '.').toDoubleOrNull() ?: 0.0
                    if (viewModel.addToCart(articulo, cantidad)) seleccionado = null
                }) { Text("Agregar al carrito") }
                state.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }

    Text("Paso 3: Revise y confirme", style = MaterialTheme.typography.titleMedium)
    if (state.carrito.isEmpty()) Text("El carrito está vacío.")
    state.carrito.forEach { linea ->
        ModuleCard {
            Text("${linea.articulo.coArt} - ${linea.articulo.artDes}", style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each cart line reads quantity × unit price = subtotal, for example 3 × 10 = 30.
                // The subtotal comes from the line itself and is not computed here.
                Text(
                    "${formatCantidad(linea.cantidad)} × ${formatMoney(linea.articulo.precVta1Decimal)} = ${formatMoney(linea.subtotal)}",
                    Modifier.weight(1f)
                )
                // Removal is by article code and is locked while the order is being sent, so the
                // cart cannot change during a confirmation that is still in progress.
                TextButton(onClick = { viewModel.removeFromCart(linea.articulo.coArt) }, enabled = !state.isSending) { Text("Quitar") }
            }
        }
    }
    Text("Total: ${formatMoney(state.total)}", style = MaterialTheme.typography.titleLarge)
    OutlinedTextField(
        value = state.comentario,
        onValueChange = viewModel::onComentarioChange,
        label = { Text("Comentario (opcional)") },
        modifier = Modifier.fillMaxWidth()
    )
    // While an article is open its card shows the message; otherwise it shows here.
    if (seleccionado == null) state.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    if (state.isSending) LinearProgressIndicator(Modifier.fillMaxWidth())
    // Enabled only with a non-empty cart and no send running, which also stops a second tap from
    // sending the order twice.
    Button(
        onClick = viewModel::confirmarPedido,
        enabled = !state.isSending && state.carrito.isNotEmpty(),
        modifier = Modifier.fillMaxWidth()
    ) { Text("Confirmar pedido") }
}
