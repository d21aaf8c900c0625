/*
 * Screen for a module that has no content yet. It shows a top bar with the module title and a back
 * arrow, then a centred icon, a notice and a button that leads to the customers module. It holds
 * no state and only forwards the two callbacks.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Construction
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.JalbeRia.mobile.domain.model.EnterpriseModuleType

/**
 * TopAppBar is marked experimental in Material3, which is why the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FutureModulePlaceholderScreen(
    moduleType: EnterpriseModuleType?,
    onBack: () -> Unit,
    onOpenClientes: () -> Unit
) {
    Column(Modifier.fillMaxSize()) {
        // A null moduleType shows the generic title "Módulo". The bar sits in a plain Column here,
        // not in a Scaffold's top slot.
        TopAppBar(
            title = { Text(moduleType?.title ?: "Módulo") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Volver")
                }
            },
            // The NavHost's Scaffold already keeps the status bar clear.
            windowInsets = WindowInsets(0.dp)
        )
        // spacedBy with CenterVertically centres the whole group vertically and keeps 16 dp
        // between the items.
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {
            // The icon is decorative, so it has no content description; the notice text below
            // carries the meaning.
            Icon(
                Icons.Outlined.Construction,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(56.dp)
            )
            Text(
                "Este módulo estará disponible próximamente.",
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            // Whichever module was requested, the only way onward besides going back is the
            // customers module.
            Button(onClick = onOpenClientes) {
                Text("Ir a Clientes")
            }
        }
    }
}
