/*
 * Renders the client list screen for its navigation route, passing it a shared view model that may
 * be null and two navigation callbacks. Each callback is wrapped in remember keyed on the
 * navigation controller, so recomposition reuses the same lambda instance until the controller
 * changes.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.domain.model.Cliente
import com.JalbeRia.mobile.presentation.screens.ClientesScreen
import com.JalbeRia.mobile.presentation.viewmodel.ClientesViewModel

internal class ClientesRouteContent(
    private val sharedClientesViewModel: ClientesViewModel?,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A tapped client's coCli value is placed into the detail route by createRoute, so each
        // client opens its own detail entry.
        ClientesScreen(
            viewModel = sharedClientesViewModel,
            onNavigateToDetail = remember(navController) {
                { cliente: Cliente ->
                    navController.navigate(
                        JalbeRiaDestination.ClienteDetail.createRoute(cliente.coCli)
                    )
                }
            },
            onOpenSettings = remember(navController) {
                {
                    // launchSingleTop keeps a double tap from pushing a second Settings entry
                    // while Settings is already on top of the back stack.
                    navController.navigate(JalbeRiaDestination.Settings.route) {
                        launchSingleTop = true
                    }
                }
            }
        )
    }
}
