/*
 * Renders the dashboard screen for its route and turns each tile action into a navigation call.
 * The view model and user are fixed when the class is built. Callbacks are remembered per
 * navigation controller. The module callback is also keyed on the user, so a change of signed-in
 * user rebuilds it with the new permission check.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.domain.model.AuthUser
import com.JalbeRia.mobile.domain.model.EnterpriseModuleType
import com.JalbeRia.mobile.presentation.screens.DashboardScreen
import com.JalbeRia.mobile.presentation.viewmodel.DashboardViewModel

internal class DashboardRouteContent(
    private val sharedDashboardViewModel: DashboardViewModel?,
    private val currentUser: AuthUser?,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Clientes, Gestion and More go through navigateSingleTopWithState, while module tiles go
        // through navigateToEnterpriseModule.
        DashboardScreen(
            viewModel = sharedDashboardViewModel,
            currentUser = currentUser,
            onOpenClientes = remember(navController) {
                { navController.navigateSingleTopWithState(JalbeRiaDestination.Clientes.route) }
            },
            onOpenModule = remember(currentUser, navController) {
                { module: EnterpriseModuleType ->
                    // Skip modules the signed-in user is not allowed to open
                    if (currentUser?.canAccessModule(module) ?: true) {
                        // With no signed-in user (currentUser null), the elvis operator yields
                        // true and any module opens. A module the user cannot access turns the tap
                        // into a no-op.
                        navController.navigateToEnterpriseModule(module)
                    }
                }
            },
            onOpenGestion = remember(navController) {
                { navController.navigateSingleTopWithState(JalbeRiaDestination.Gestion.route) }
            },
            onOpenMore = remember(navController) {
                { navController.navigateSingleTopWithState(JalbeRiaDestination.More.route) }
            }
        )
    }
}
