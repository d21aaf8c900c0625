/*
 * Renders the management screen and sends module taps either to a working enterprise module or to
 * a future-module route that carries the module's id. The user is captured at construction, and
 * both callbacks are remembered so recomposition reuses them.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.domain.model.AuthUser
import com.JalbeRia.mobile.domain.model.EnterpriseModuleType
import com.JalbeRia.mobile.presentation.screens.GestionScreen

internal class GestionRouteContent(
    private val currentUser: AuthUser?,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Only the working-module callback checks access. The future-module callback navigates for
        // every module it receives.
        GestionScreen(
            currentUser = currentUser,
            onOpenModule = remember(currentUser, navController) {
                { module: EnterpriseModuleType ->
                    // Skip modules the signed-in user is not allowed to open
                    if (currentUser?.canAccessModule(module) ?: true) {
                        // When currentUser is null, the elvis operator defaults to true, so
                        // navigation goes ahead. A refused module makes the tap do nothing.
                        navController.navigateToEnterpriseModule(module)
                    }
                }
            },
            onOpenFutureModule = remember(navController) {
                { module: EnterpriseModuleType ->
                    navController.navigate(JalbeRiaDestination.FutureModule.createRoute(module.id))
                }
            }
        )
    }
}
