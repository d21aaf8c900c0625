/*
 * Shows the settings screen with a SettingsViewModel obtained through Hilt for the current
 * navigation entry. When Back finds nothing to pop, it chooses More or Login from the
 * authentication flag.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.presentation.screens.SettingsScreen
import com.JalbeRia.mobile.presentation.viewmodel.SettingsViewModel

/**
 * isAuthenticated is fixed when this object is built, so a later sign-in or sign-out changes the
 * fallback only after a new instance is created.
 */
internal class SettingsRouteContent(
    private val navController: NavHostController,
    private val isAuthenticated: Boolean
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val settingsViewModel: SettingsViewModel = hiltViewModel()
        SettingsScreen(
            viewModel = settingsViewModel,
            onBack = {
                // Nothing to pop: go to More when signed in, otherwise to Login
                if (!navController.popBackStack()) {
                    val fallbackRoute = if (isAuthenticated) JalbeRiaDestination.More.route else JalbeRiaDestination.Login.route
                    navController.navigate(fallbackRoute) {
                        // Single-top avoids pushing a second copy of the fallback screen when it
                        // is already on top.
                        launchSingleTop = true
                    }
                }
            }
        )
    }
}
