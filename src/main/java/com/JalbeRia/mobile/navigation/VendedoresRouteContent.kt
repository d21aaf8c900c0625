/*
 * Hosts the sellers screen in navigation. It passes the shared VendedoresViewModel to
 * VendedoresScreen along with a back callback and a Settings callback. Both callbacks are
 * remembered per navController and follow the same pattern as the articles route.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.presentation.screens.VendedoresScreen
import com.JalbeRia.mobile.presentation.viewmodel.VendedoresViewModel

internal class VendedoresRouteContent(
    private val sharedVendedoresViewModel: VendedoresViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        VendedoresScreen(
            viewModel = sharedVendedoresViewModel,
            onNavigateBack = remember(navController) {
                {
                    // If popBackStack finds nothing to pop, for example when this is the first
                    // destination, Gestion is opened through navigateSingleTopWithState.
                    if (!navController.popBackStack()) {
                        navController.navigateSingleTopWithState(JalbeRiaDestination.Gestion.route)
                    }
                }
            },
            onNavigateSettings = remember(navController) {
                {
                    // Single-top keeps repeated taps from pushing duplicate Settings entries.
                    navController.navigate(JalbeRiaDestination.Settings.route) {
                        launchSingleTop = true
                    }
                }
            }
        )
    }
}
