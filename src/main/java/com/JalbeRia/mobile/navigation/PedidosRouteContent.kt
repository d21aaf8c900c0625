/*
 * Shows the orders screen using the PedidosViewModel given to the constructor, so each composition
 * of this route works with that same instance. Back pops the stack, and when nothing can be popped
 * it opens Gestion instead; the settings action pushes Settings.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.presentation.screens.PedidosScreen
import com.JalbeRia.mobile.presentation.viewmodel.PedidosViewModel

internal class PedidosRouteContent(
    private val sharedPedidosViewModel: PedidosViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        PedidosScreen(
            viewModel = sharedPedidosViewModel,
            onBack = {
                // Nothing to pop: fall back to the Gestion screen
                if (!navController.popBackStack()) {
                    // popBackStack returned false and left the stack unchanged, so Gestion is
                    // opened to give Back a visible effect.
                    navController.navigateSingleTopWithState(JalbeRiaDestination.Gestion.route)
                }
            },
            onOpenSettings = {
                navController.navigate(JalbeRiaDestination.Settings.route) {
                    // Single-top keeps repeated taps from stacking several Settings entries.
                    launchSingleTop = true
                }
            }
        )
    }
}
