/*
 * Shows a single client's detail. It reads the coCli argument from the back stack entry and passes
 * it, with the shared ClientesViewModel, to ClienteDetailScreen. Back simply pops the stack, with
 * no fallback destination.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.presentation.screens.ClienteDetailScreen
import com.JalbeRia.mobile.presentation.viewmodel.ClientesViewModel

internal class ClienteDetailRouteContent(
    private val sharedClientesViewModel: ClientesViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing coCli key gives an empty string instead of null,
        // so the screen always receives a String.
        val coCli = backStackEntry.arguments?.getString("coCli") ?: ""
        ClienteDetailScreen(
            coCli = coCli,
            viewModel = sharedClientesViewModel,
            onNavigateBack = remember(navController) { { navController.popBackStack() } }
        )
    }
}
