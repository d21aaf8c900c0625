/*
 * Shows a placeholder for the enterprise module chosen by the moduleId argument, with Back and a
 * shortcut to Clientes.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.domain.model.EnterpriseModuleType
import com.JalbeRia.mobile.presentation.screens.FutureModulePlaceholderScreen

internal class FutureModulePlaceholderRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // When the argument is absent, fromId receives null, and EnterpriseModuleType decides
        // which type that gives.
        val moduleType = EnterpriseModuleType.fromId(backStackEntry.arguments?.getString("moduleId"))
        // Opening Clientes first pops the placeholder, so Back from Clientes does not return to
        // it.
        FutureModulePlaceholderScreen(
            moduleType = moduleType,
            onBack = { navController.popBackStack() },
            onOpenClientes = {
                navController.popBackStack()
                navController.navigateSingleTopWithState(JalbeRiaDestination.Clientes.route)
            }
        )
    }
}
