/*
 * Composable destination builders for the navigation graph, plus the bottom navigation bar. Most
 * builders wrap a RouteContent in remember, keyed on its inputs, so one instance is reused until a
 * view model, user or controller changes. They then invoke it with the AnimatedContentScope and
 * the destination's own back stack entry. Login, article detail and the invoice list call their
 * screens directly instead. View models arrive as parameters, so a module's list and detail
 * screens share one instance.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.JalbeRia.mobile.domain.model.AuthUser
import com.JalbeRia.mobile.presentation.screens.ArticuloDetailScreen
import com.JalbeRia.mobile.presentation.screens.FacturasScreen
import com.JalbeRia.mobile.presentation.screens.LoginScreen
import com.JalbeRia.mobile.presentation.viewmodel.*

/**
 * NavHost provides each destination's own back stack entry as its view model store owner, so this
 * is the entry carrying the arguments, also while an outgoing screen still animates.
 */
@Composable
private fun destinationEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry

/**
 * Login gets the AuthViewModel passed in. Settings is pushed single-top, so a second tap while
 * Settings is on top adds no entry.
 */
@Composable
internal fun AnimatedContentScope.loginScreen(authViewModel: AuthViewModel, navController: NavHostController) {
    LoginScreen(
        authViewModel = authViewModel,
        onOpenSettings = { navController.navigate(JalbeRiaDestination.Settings.route) { launchSingleTop = true } }
    )
}

@Composable
internal fun AnimatedContentScope.dashboardScreen(dashboardViewModel: DashboardViewModel, user: AuthUser?, navController: NavHostController) {
    // Keyed on all three inputs, so a new user after login builds a new DashboardRouteContent
    // holding that user.
    remember(dashboardViewModel, user, navController) { DashboardRouteContent(dashboardViewModel, user, navController) }(this, destinationEntry())
}

/**
 * Receives the same ClientesViewModel that the customer detail builder gets.
 */
@Composable
internal fun AnimatedContentScope.clientesScreen(clientesViewModel: ClientesViewModel, navController: NavHostController) {
    remember(clientesViewModel, navController) { ClientesRouteContent(clientesViewModel, navController) }(this, destinationEntry())
}

/**
 * Gestion needs no view model; its content is rebuilt only when the current user or the controller
 * changes.
 */
@Composable
internal fun AnimatedContentScope.gestionScreen(currentUser: AuthUser?, navController: NavHostController) {
    remember(currentUser, navController) { GestionRouteContent(currentUser, navController) }(this, destinationEntry())
}

/**
 * More needs four inputs and is recreated when any of them changes identity, including a new user.
 */
@Composable
internal fun AnimatedContentScope.moreScreen(
    dashboardViewModel: DashboardViewModel,
    user: AuthUser?,
    navController: NavHostController,
    authViewModel: AuthViewModel
) {
    remember(dashboardViewModel, user, navController, authViewModel) {
        MoreRouteContent(dashboardViewModel, user, navController, authViewModel)
    }(this, destinationEntry())
}

/**
 * Shares the ClientesViewModel of the customer list rather than getting one tied to this entry.
 */
@Composable
internal fun AnimatedContentScope.clienteDetailScreen(clientesViewModel: ClientesViewModel, navController: NavHostController) {
    remember(clientesViewModel, navController) { ClienteDetailRouteContent(clientesViewModel, navController) }(this, destinationEntry())
}

@Composable
internal fun AnimatedContentScope.vendedoresScreen(vendedoresViewModel: VendedoresViewModel, navController: NavHostController) {
    remember(vendedoresViewModel, navController) { VendedoresRouteContent(vendedoresViewModel, navController) }(this, destinationEntry())
}

/**
 * Receives the same ArticulosViewModel as the article detail builder below.
 */
@Composable
internal fun AnimatedContentScope.articulosScreen(articulosViewModel: ArticulosViewModel, navController: NavHostController) {
    remember(articulosViewModel, navController) { ArticulosRouteContent(articulosViewModel, navController) }(this, destinationEntry())
}

/**
 * Builds no RouteContent: coArt is read from destinationEntry on each composition, and an absent
 * argument becomes an empty string.
 */
@Composable
internal fun AnimatedContentScope.articuloDetailScreen(articulosViewModel: ArticulosViewModel, navController: NavHostController) {
    ArticuloDetailScreen(
        coArt = destinationEntry().arguments?.getString("coArt").orEmpty(),
        viewModel = articulosViewModel,
        onBack = { navController.popBackStack() }
    )
}

@Composable
internal fun AnimatedContentScope.facturasScreen(facturasViewModel: FacturasViewModel, navController: NavHostController) {
    // The invoice number goes through createRoute, so "F 12" becomes "facturas/F%2012".
    FacturasScreen(
        viewModel = facturasViewModel,
        onNavigateToDetail = { navController.navigate(JalbeRiaDestination.FacturaDetail.createRoute(it.factNum)) },
        onBack = {
            // Nothing to pop: fall back to the Gestion screen, like the other module screens
            if (!navController.popBackStack()) navController.navigateSingleTopWithState(JalbeRiaDestination.Gestion.route)
        }
    )
}

/**
 * Shares the FacturasViewModel of the invoice list, so list and detail use one instance.
 */
@Composable
internal fun AnimatedContentScope.facturaDetailScreen(facturasViewModel: FacturasViewModel, navController: NavHostController) {
    remember(facturasViewModel, navController) { FacturaDetailRouteContent(facturasViewModel, navController) }(this, destinationEntry())
}

/**
 * Same pattern as Pedidos: the shared view model is passed in, and back falls back to Gestion.
 */
@Composable
internal fun AnimatedContentScope.cuentasPorCobrarScreen(cuentasPorCobrarViewModel: CuentasPorCobrarViewModel, navController: NavHostController) {
    remember(cuentasPorCobrarViewModel, navController) {
        CuentasPorCobrarRouteContent(cuentasPorCobrarViewModel, navController)
    }(this, destinationEntry())
}

@Composable
internal fun AnimatedContentScope.pedidosScreen(pedidosViewModel: PedidosViewModel, navController: NavHostController) {
    remember(pedidosViewModel, navController) { PedidosRouteContent(pedidosViewModel, navController) }(this, destinationEntry())
}

/**
 * isAuthenticated is a remember key, so a change in sign-in state builds a new
 * SettingsRouteContent with the matching back fallback.
 */
@Composable
internal fun AnimatedContentScope.settingsScreen(navController: NavHostController, isAuthenticated: Boolean) {
    remember(navController, isAuthenticated) { SettingsRouteContent(navController, isAuthenticated) }(this, destinationEntry())
}

/**
 * Keyed only on the controller; the module id is read inside from the back stack entry.
 */
@Composable
internal fun AnimatedContentScope.futureModuleScreen(navController: NavHostController) {
    remember(navController) { FutureModulePlaceholderRouteContent(navController) }(this, destinationEntry())
}

/**
 * One bottom-bar tab: its label, icon and the route it selects and opens.
 */
private class NavTab(val label: String, val icon: ImageVector, val route: String)

/**
 * The list order is the bar order: four tabs, each pointing at a top-level route.
 */
private val navTabs = listOf(
    NavTab("Inicio", Icons.Outlined.Home, JalbeRiaDestination.Dashboard.route),
    NavTab("Clientes", Icons.Outlined.People, JalbeRiaDestination.Clientes.route),
    NavTab("Gestión", Icons.Outlined.GridView, JalbeRiaDestination.Gestion.route),
    NavTab("Más", Icons.Outlined.MoreHoriz, JalbeRiaDestination.More.route)
)

/**
 * Selection is an exact string match on currentRoute, so a detail route such as a customer's
 * detail highlights no tab.
 */
@Composable
fun RowScope.jalbeRiaNavBarContent(currentRoute: String?, navController: NavHostController) {
    navTabs.forEach { tab ->
        NavigationBarItem(
            selected = currentRoute == tab.route,
            onClick = {
                // Inicio pops back to the dashboard: restoring the start destination's saved state
                // would bring back the stack just popped from it.
                if (tab.route == JalbeRiaDestination.Dashboard.route) navController.popBackStack(tab.route, inclusive = false)
                else navController.navigateSingleTopWithState(tab.route)
            },
            // The label already names the tab, so the icon stays silent for accessibility.
            icon = { Icon(tab.icon, contentDescription = null) },
            label = { Text(tab.label) }
        )
    }
}
