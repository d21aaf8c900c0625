/*
 * Shows the detail of one invoice, reading its number from the factNum argument of the back-stack
 * entry and reusing the FacturasViewModel given to the constructor.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.presentation.screens.FacturaDetailScreen
import com.JalbeRia.mobile.presentation.viewmodel.FacturasViewModel

internal class FacturaDetailRouteContent(
    private val sharedFacturasViewModel: FacturasViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing argument bundle or a missing factNum both give an empty string, so the screen
        // always receives a non-null number.
        val facturaNumber = backStackEntry.arguments?.getString("factNum").orEmpty()
        FacturaDetailScreen(
            facturaNumber = facturaNumber,
            viewModel = sharedFacturasViewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
