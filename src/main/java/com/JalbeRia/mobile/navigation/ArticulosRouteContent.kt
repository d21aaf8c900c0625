/*
 * Connects the articles list screen to navigation. A NavHost destination calls invoke, which
 * passes the shared ArticulosViewModel to ArticulosScreen together with three callbacks that drive
 * navController. Each callback is wrapped in remember keyed on navController, so recompositions
 * reuse the same lambda until the controller changes.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.domain.model.Articulo
import com.JalbeRia.mobile.presentation.screens.ArticulosScreen
import com.JalbeRia.mobile.presentation.viewmodel.ArticulosViewModel

internal class ArticulosRouteContent(
    private val sharedArticulosViewModel: ArticulosViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Tapping an article navigates to the detail destination, whose route is built from that
        // article's coArt.
        ArticulosScreen(
            viewModel = sharedArticulosViewModel,
            onNavigateToDetail = remember(navController) {
                { articulo: Articulo ->
                    navController.navigate(JalbeRiaDestination.ArticuloDetail.createRoute(articulo.coArt))
                }
            },
            onNavigateBack = remember(navController) {
                {
                    // popBackStack returns false when nothing could be popped, for example when
                    // this screen is the start destination. In that case Gestion is opened
                    // instead, so back still leads somewhere.
                    if (!navController.popBackStack()) {
                        navController.navigateSingleTopWithState(JalbeRiaDestination.Gestion.route)
                    }
                }
            },
            onNavigateSettings = remember(navController) {
                {
                    navController.navigate(JalbeRiaDestination.Settings.route) {
                        // launchSingleTop stops repeated taps from stacking extra Settings copies
                        // while Settings is already on top.
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}
