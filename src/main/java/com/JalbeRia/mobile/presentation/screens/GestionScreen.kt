/*
 * Lays out every enterprise module as a card in a two-column grid under a full-width heading, and
 * routes taps by module. Each card takes its icon from icon() and is disabled, with a "Sin acceso"
 * label, when the signed-in user is refused that module. A tap goes to onOpenModule for modules in
 * modulesWithScreen and to onOpenFutureModule otherwise. The grid keeps no state of its own.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.JalbeRia.mobile.domain.model.AuthUser
import com.JalbeRia.mobile.domain.model.EnterpriseModuleType

/** Every module but Reportes has a screen of its own; the rest open the placeholder. */
private val modulesWithScreen = EnterpriseModuleType.entries - EnterpriseModuleType.REPORTES

/**
 * The when has no else branch, so a new EnterpriseModuleType entry will not compile until it gets
 * an icon here.
 */
internal fun EnterpriseModuleType.icon(): ImageVector = when (this) {
    EnterpriseModuleType.CLIENTES -> Icons.Outlined.People
    EnterpriseModuleType.VENDEDORES -> Icons.Outlined.Badge
    EnterpriseModuleType.ARTICULOS -> Icons.Outlined.Inventory2
    EnterpriseModuleType.FACTURAS -> Icons.Outlined.Description
    EnterpriseModuleType.CUENTAS_POR_COBRAR -> Icons.AutoMirrored.Outlined.ReceiptLong
    EnterpriseModuleType.PEDIDOS -> Icons.Outlined.ShoppingCart
    EnterpriseModuleType.REPORTES -> Icons.Outlined.Assessment
}

@Composable
fun GestionScreen(
    currentUser: AuthUser?,
    onOpenModule: (EnterpriseModuleType) -> Unit,
    onOpenFutureModule: (EnterpriseModuleType) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Spanning maxLineSpan puts the heading alone on the first row, so the cards still fill
        // both columns beneath it.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text("Módulos", style = MaterialTheme.typography.headlineSmall)
        }
        items(EnterpriseModuleType.entries) { module ->
            // Without a user (still loading) nothing is locked; the route classes check again.
            val allowed = currentUser?.canAccessModule(module) != false
            // With enabled false the card ignores taps, so onClick runs only for allowed modules.
            // REPORTES is left out of modulesWithScreen, so its tap goes to onOpenFutureModule.
            Card(
                onClick = { if (module in modulesWithScreen) onOpenModule(module) else onOpenFutureModule(module) },
                enabled = allowed,
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(module.icon(), contentDescription = null, modifier = Modifier.size(32.dp))
                    Text(module.title, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 8.dp))
                    if (!allowed) {
                        Text("Sin acceso", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}
