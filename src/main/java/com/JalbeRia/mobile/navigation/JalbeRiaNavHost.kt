/*
 * Builds the app's single navigation graph inside a Scaffold and keeps the user on the login side
 * or the in-app side depending on session and biometric state. The root composable reads the
 * session from AuthViewModel and shows an empty Scaffold while it initializes. It then derives an
 * authenticated flag, and a LaunchedEffect redirects between Login and Dashboard whenever that
 * flag or the current route changes. Module view models are created once here and handed to every
 * destination, so a module's list and detail screens share one instance. Two NavHostController
 * extensions provide the navigation used to move between modules.
 */
package com.JalbeRia.mobile.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.navArgument
import com.JalbeRia.mobile.config.BiometricPromptHelper
import com.JalbeRia.mobile.domain.model.EnterpriseModuleType
import com.JalbeRia.mobile.domain.model.SessionState
import com.JalbeRia.mobile.presentation.components.AppTutorialDialog
import com.JalbeRia.mobile.presentation.viewmodel.ArticulosViewModel
import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel
import com.JalbeRia.mobile.presentation.viewmodel.ClientesViewModel
import com.JalbeRia.mobile.presentation.viewmodel.CuentasPorCobrarViewModel
import com.JalbeRia.mobile.presentation.viewmodel.DashboardViewModel
import com.JalbeRia.mobile.presentation.viewmodel.FacturasViewModel
import com.JalbeRia.mobile.presentation.viewmodel.PedidosViewModel
import com.JalbeRia.mobile.presentation.viewmodel.VendedoresViewModel

/**
 * Grafo de navegación de la app; redirige entre login y dashboard según la sesión
 * y el desbloqueo biométrico.
 */
@Composable
fun JalbeRiaNavHost() {
    // The same instance is passed to the login and "more" screens, so logging in or out there
    // updates the sessionState collected here.
    val authViewModel: AuthViewModel = hiltViewModel()
    val sessionState by authViewModel.sessionState.collectAsStateWithLifecycle()
    val isBiometricUnlockRequired by authViewModel.isBiometricUnlockRequired.collectAsStateWithLifecycle()
    val appContext = LocalContext.current
    // Keyed on the context, so the hardware check runs once per context instead of on every
    // recomposition.
    val isBiometricHardwareAvailable = remember(appContext) {
        BiometricPromptHelper.isBiometricAvailable(appContext)
    }

    // Returning here means no NavController or module view models exist until the session leaves
    // Initializing; the graph is built only on a later recomposition.
    if (sessionState is SessionState.Initializing) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            content = { }
        )
        return
    }

    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // A pending biometric unlock counts as logged out only when the hardware exists. For example,
    // Authenticated with unlock required gives false on a device with a sensor, but true on one
    // without, so users without a sensor are never locked out.
    val isAuthenticated = sessionState is SessionState.Authenticated &&
            (!isBiometricHardwareAvailable || !isBiometricUnlockRequired)
    // This comes only from sessionState, so it can be non-null while isAuthenticated is false
    // during a pending biometric unlock.
    val currentUser = (sessionState as? SessionState.Authenticated)?.session?.usuario

    // Keyed on both values, so the check runs again after every navigation as well as after every
    // change in authentication.
    LaunchedEffect(isAuthenticated, currentRoute) {
        if (!isAuthenticated) {
            val allowedUnauthRoutes = setOf(
                JalbeRiaDestination.Login.route,
                JalbeRiaDestination.Settings.route
            )
            // A null route means the graph has no entry yet, so nothing is redirected until a
            // destination is shown.
            if (currentRoute != null && currentRoute !in allowedUnauthRoutes) {
                navController.navigate(JalbeRiaDestination.Login.route) {
                    // popUpTo(0) with inclusive clears the whole back stack, so Back cannot return
                    // to a protected screen. launchSingleTop prevents a second Login copy.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
        } else if (currentRoute == JalbeRiaDestination.Login.route) {
            navController.navigate(JalbeRiaDestination.Dashboard.route) {
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // Detail routes, FutureModule and Login are absent, so the bottom bar is hidden on them.
    val bottomRoutes = setOf(
        JalbeRiaDestination.Dashboard.route,
        JalbeRiaDestination.Clientes.route,
        JalbeRiaDestination.Gestion.route,
        JalbeRiaDestination.More.route,
        JalbeRiaDestination.Vendedores.route,
        JalbeRiaDestination.Articulos.route,
        JalbeRiaDestination.Facturas.route,
        JalbeRiaDestination.CuentasPorCobrar.route,
        JalbeRiaDestination.Pedidos.route,
        JalbeRiaDestination.Settings.route
    )
    // Settings is in the set, but the bar still stays hidden there while logged out because
    // isAuthenticated is checked first.
    val showBottomBar = isAuthenticated && (currentRoute in bottomRoutes)

    // Without a back stack entry argument, hiltViewModel resolves against the enclosing
    // ViewModelStoreOwner rather than per destination. These instances therefore outlive
    // navigation, and list and detail screens see the same state.
    val sharedDashboardViewModel: DashboardViewModel = hiltViewModel()
    val sharedClientesViewModel: ClientesViewModel = hiltViewModel()
    val sharedVendedoresViewModel: VendedoresViewModel = hiltViewModel()
    val sharedArticulosViewModel: ArticulosViewModel = hiltViewModel()
    val sharedFacturasViewModel: FacturasViewModel = hiltViewModel()
    val sharedCuentasPorCobrarViewModel: CuentasPorCobrarViewModel = hiltViewModel()
    val sharedPedidosViewModel: PedidosViewModel = hiltViewModel()
    val shouldShowTutorial by sharedDashboardViewModel.showTutorial.collectAsStateWithLifecycle()

    // Logged-out users see the tutorial only on Settings, the one shared route they can reach.
    if (shouldShowTutorial && (isAuthenticated || currentRoute == JalbeRiaDestination.Settings.route)) {
        AppTutorialDialog(
            onDismiss = { sharedDashboardViewModel.dismissTutorial() }
        )
    }

    // This only chooses where the graph starts; later moves between Login and Dashboard come from
    // the LaunchedEffect above.
    val initialDest = if (isAuthenticated) {
        JalbeRiaDestination.Dashboard.route
    } else {
        JalbeRiaDestination.Login.route
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (showBottomBar) {
                NavigationBar {
                    // It receives the same currentRoute and NavController as the graph, so the bar
                    // acts on the controller that hosts these destinations.
                    jalbeRiaNavBarContent(
                        currentRoute = currentRoute,
                        navController = navController
                    )
                }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = initialDest,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() }
        ) {
            composable(JalbeRiaDestination.Login.route) {
                loginScreen(authViewModel = authViewModel, navController = navController)
            }

            composable(JalbeRiaDestination.Dashboard.route) {
                dashboardScreen(dashboardViewModel = sharedDashboardViewModel, user = currentUser, navController = navController)
            }

            composable(JalbeRiaDestination.Clientes.route) {
                clientesScreen(
                    clientesViewModel = sharedClientesViewModel,
                    navController = navController
                )
            }

            composable(JalbeRiaDestination.Gestion.route) {
                gestionScreen(currentUser = currentUser, navController = navController)
            }

            composable(JalbeRiaDestination.More.route) {
                moreScreen(
                    dashboardViewModel = sharedDashboardViewModel,
                    user = currentUser,
                    navController = navController,
                    authViewModel = authViewModel
                )
            }

            // The argument name must match the placeholder in the route pattern, or Navigation
            // will not bind it to the back stack entry. The same rule applies to coArt, factNum
            // and moduleId below.
            composable(
                route = JalbeRiaDestination.ClienteDetail.route,
                arguments = listOf(navArgument("coCli") { type = NavType.StringType })
            ) {
                clienteDetailScreen(
                    clientesViewModel = sharedClientesViewModel,
                    navController = navController
                )
            }

            composable(JalbeRiaDestination.Vendedores.route) {
                vendedoresScreen(
                    vendedoresViewModel = sharedVendedoresViewModel,
                    navController = navController
                )
            }

            composable(JalbeRiaDestination.Articulos.route) {
                articulosScreen(
                    articulosViewModel = sharedArticulosViewModel,
                    navController = navController
                )
            }

            composable(
                route = JalbeRiaDestination.ArticuloDetail.route,
                arguments = listOf(navArgument("coArt") { type = NavType.StringType })
            ) {
                articuloDetailScreen(
                    articulosViewModel = sharedArticulosViewModel,
                    navController = navController
                )
            }

            composable(JalbeRiaDestination.Facturas.route) {
                facturasScreen(
                    facturasViewModel = sharedFacturasViewModel,
                    navController = navController
                )
            }

            composable(
                route = JalbeRiaDestination.FacturaDetail.route,
                arguments = listOf(navArgument("factNum") { type = NavType.StringType })
            ) {
                facturaDetailScreen(
                    facturasViewModel = sharedFacturasViewModel,
                    navController = navController
                )
            }

            composable(JalbeRiaDestination.CuentasPorCobrar.route) {
                cuentasPorCobrarScreen(
                    cuentasPorCobrarViewModel = sharedCuentasPorCobrarViewModel,
                    navController = navController
                )
            }

            composable(JalbeRiaDestination.Pedidos.route) {
                pedidosScreen(
                    pedidosViewModel = sharedPedidosViewModel,
                    navController = navController
                )
            }

            composable(JalbeRiaDestination.Settings.route) {
                // Settings is reachable both before and after login, so it is told which state
                // applies.
                settingsScreen(navController = navController, isAuthenticated = isAuthenticated)
            }

            composable(
                route = JalbeRiaDestination.FutureModule.route,
                arguments = listOf(navArgument("moduleId") { type = NavType.StringType })
            ) {
                futureModuleScreen(navController = navController)
            }
        }
    }
}

/**
 * Pops back to the graph's start destination, which is Login or Dashboard, and saves the state of
 * what it removes. It then restores any saved state of the target. For example, going Dashboard →
 * Clientes → ClienteDetail, then to Dashboard and back to Clientes, brings ClienteDetail back.
 */
internal fun NavHostController.navigateSingleTopWithState(route: String) {
    navigate(route) {
        popUpTo(graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}

internal fun NavHostController.navigateToEnterpriseModule(
    module: EnterpriseModuleType
) {
    // Only CLIENTES uses the state-saving navigation. The other known modules are pushed
    // single-top onto the current stack, and every remaining type opens FutureModule with its id
    // in the route.
    when (module) {
        EnterpriseModuleType.CLIENTES -> navigateSingleTopWithState(JalbeRiaDestination.Clientes.route)
        EnterpriseModuleType.VENDEDORES -> navigate(JalbeRiaDestination.Vendedores.route) { launchSingleTop = true }
        EnterpriseModuleType.ARTICULOS -> navigate(JalbeRiaDestination.Articulos.route) { launchSingleTop = true }
        EnterpriseModuleType.FACTURAS -> navigate(JalbeRiaDestination.Facturas.route) { launchSingleTop = true }
        EnterpriseModuleType.CUENTAS_POR_COBRAR -> navigate(JalbeRiaDestination.CuentasPorCobrar.route) { launchSingleTop = true }
        EnterpriseModuleType.PEDIDOS -> navigate(JalbeRiaDestination.Pedidos.route) { launchSingleTop = true }
        else -> navigate(JalbeRiaDestination.FutureModule.createRoute(module.id)) { launchSingleTop = true }
    }
}
