/*
 * Modules a user can be granted. Each carries the id matched against permissions and a display
 * title.
 */
package com.JalbeRia.mobile.domain.model

enum class EnterpriseModuleType(val id: String, val title: String) {
    CLIENTES("clientes", "Clientes"),
    VENDEDORES("vendedores", "Vendedores"),
    ARTICULOS("articulos", "Artículos"),
    FACTURAS("facturas", "Facturas"),
    CUENTAS_POR_COBRAR("cuentas_por_cobrar", "Cuentas por Cobrar"),
    PEDIDOS("pedidos", "Pedidos"),
    // Sin pantalla todavía: abre el marcador de módulo futuro.
    REPORTES("reportes", "Reportes");

    companion object {
        /**
         * Exact, case-sensitive match on id, so null or an unknown id such as "Clientes" returns
         * null.
         */
        fun fromId(id: String?): EnterpriseModuleType? = entries.firstOrNull { it.id == id }
    }
}
