/*
 * Shows the accounts-receivable screen using the view model given to the constructor, so every
 * composition of this route reuses that one instance instead of creating its own. Back pops the
 * stack and falls back to Gestion; the settings action pushes Settings on top.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.presentation.screens.CuentasPorCobrarScreen
import com.JalbeRia.mobile.presentation.viewmodel.CuentasPorCobrarViewModel

internal class CuentasPorCobrarRouteContent(
    private val sharedCuentasPorCobrarViewModel: CuentasPorCobrarViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        CuentasPorCobrarScreen(
            viewModel = sharedCuentasPorCobrarViewModel,
            onBack = {
                // Nothing to pop: fall back to the Gestion screen
                if (!navController.popBackStack()) {
                    navController.navigateSingleTopWithState(JalbeRiaDestination.Gestion.route)
                }
            },
            onOpenSettings = {
                navController.navigate(JalbeRiaDestination.Settings.route) {
                    // Single-top stops a second Settings entry from being pushed when Settings is
                    // already on top, for example after a double tap.
                    launchSingleTop = true
                }
            }
        )
    }
}
