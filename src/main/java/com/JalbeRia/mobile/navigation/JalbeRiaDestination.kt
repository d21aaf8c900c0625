/*
 * Route strings for the navigation graph as one sealed hierarchy. Each route string is defined in
 * one place, and a when over destinations must cover every object.
 */
package com.JalbeRia.mobile.navigation

import android.net.Uri

/**
 * Every route of the graph. Routes with an argument build their concrete path through createRoute,
 * which URL-encodes the value so codes with '/', spaces or '?' still match the pattern.
 */
sealed class JalbeRiaDestination(val route: String) {
    data object Login : JalbeRiaDestination("login")
    data object Dashboard : JalbeRiaDestination("dashboard")
    data object Clientes : JalbeRiaDestination("clientes")
    data object Gestion : JalbeRiaDestination("gestion")
    /**
     * The route string is "mas", and tab selection and fallbacks compare against exactly this
     * value.
     */
    data object More : JalbeRiaDestination("mas")
    /**
     * The placeholder name must equal the argument key the detail screen reads, "coCli";
     * createRoute("A/1") gives "clientes/A%2F1".
     */
    data object ClienteDetail : JalbeRiaDestination("clientes/{coCli}") {
        fun createRoute(coCli: String) = "clientes/${Uri.encode(coCli)}"
    }
    data object Vendedores : JalbeRiaDestination("vendedores")
    data object Articulos : JalbeRiaDestination("articulos")
    data object ArticuloDetail : JalbeRiaDestination("articulos/{coArt}") {
        fun createRoute(coArt: String) = "articulos/${Uri.encode(coArt)}"
    }
    data object Facturas : JalbeRiaDestination("facturas")
    data object FacturaDetail : JalbeRiaDestination("facturas/{factNum}") {
        fun createRoute(factNum: String) = "facturas/${Uri.encode(factNum)}"
    }
    data object CuentasPorCobrar : JalbeRiaDestination("cuentas_por_cobrar")
    data object Pedidos : JalbeRiaDestination("pedidos")
    data object Settings : JalbeRiaDestination("configuracion")
    /**
     * moduleId is read back by the placeholder screen and matched exactly against
     * EnterpriseModuleType ids.
     */
    data object FutureModule : JalbeRiaDestination("modulos/{moduleId}") {
        fun createRoute(moduleId: String) = "modulos/${Uri.encode(moduleId)}"
    }
}
