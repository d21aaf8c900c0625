/*
 * Renders the "more" screen, reusing the dashboard's shared view model, and wires its settings and
 * logout actions. The navigation and logout callbacks are remembered per controller and per auth
 * view model, so recomposition does not recreate them.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.domain.model.AuthUser
import com.JalbeRia.mobile.presentation.screens.MoreScreen
import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel
import com.JalbeRia.mobile.presentation.viewmodel.DashboardViewModel

internal class MoreRouteContent(
    private val sharedDashboardViewModel: DashboardViewModel?,
    private val currentUser: AuthUser?,
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Logout only calls the auth view model; this class starts no navigation after it.
        MoreScreen(
            viewModel = sharedDashboardViewModel,
            currentUser = currentUser,
            onOpenSettings = remember(navController) {
                {
                    // launchSingleTop stops repeated taps from stacking extra Settings entries on
                    // top of an existing one.
                    navController.navigate(JalbeRiaDestination.Settings.route) {
                        launchSingleTop = true
                    }
                }
            },
            onLogout = remember(authViewModel) {
                { authViewModel.logout() }
            }
        )
    }
}
