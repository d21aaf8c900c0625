/*
 * Walks each business module through the real UI against the local server's fixed data. Each test
 * signs in, opens a module from the dashboard, searches, and checks what the list and detail
 * screens show. The helpers wait on the semantics tree because lists load asynchronously and lazy
 * lists compose only the rows on screen. The order test covers a stock refusal, a refused inactive
 * customer, a double-tapped confirm that sends one order, and the stock left afterwards.
 */
package com.JalbeRia.mobile

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import org.junit.Test

/** Jobs 9 to 14: the business modules against the stand-in's data. */
class ModuleJobsTest : AppTest() {
    private fun open(module: String) {
        launch()
        login()
        // The first match is tapped because the module name can match more than one node.
        rule.onAllNodesWithText(module)[0].performClick()
    }

    /**
     * Waits until no node contains the text, which shows that a search dropped a row.
     */
    private fun gone(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /** Lazy lists compose only what is on screen, and may still be loading. */
    private fun scrollTo(text: String) = rule.waitUntil(20_000) {
        // This fails while no scrollable node exists or the text is not loaded yet, and
        // runCatching turns that into another poll; onNode also fails if more than one scrollable
        // node matches.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    /**
     * Matches by substring and scrolls the node into view first, for buttons placed below the
     * visible area.
     */
    private fun scrollClick(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().performClick()

    @Test
    fun clientesSearchNarrowsAndOpensDetail() {
        open("Clientes")
        waitText("Abastos La Esperanza, C.A.")
        type("Buscar por nombre, código o RIF", "andes")
        // Only the rows that match the query may remain.
        gone("Abastos La Esperanza")
        click("Comercial Los Andes, S.R.L.")
        waitText("Dirección: Calle 26, Mérida")
        waitText("Vendedor: V02 - María González")
    }

    @Test
    fun vendedoresSearchNarrows() {
        open("Gestión")
        click("Vendedores")
        waitText("Carlos Pérez")
        type("Buscar por nombre o código", "maría")
        gone("Carlos Pérez")
        waitText("María González")
    }

    @Test
    fun articulosPageAsTheListScrollsAndDetailShowsStockPerWarehouse() {
        open("Artículos")
        waitText("ART-001")
        // Page 1 holds 20 of the 30 articles; the rest arrive as the list reaches its end.
        scrollTo("ART-030")
        type("Buscar por código o descripción", "café")
        gone("ART-030")
        click("ART-007")
        // The expected figures fit current less committed: 45 - 5 = 40 available.
        waitText("Actual: 45   Comprometido: 5")
        waitText("ALPT - Almacén Principal Producto Terminado")
        waitText("Disponible: 40")
    }

    @Test
    fun facturasConvertByTheirRateAndOpenTheirLines() {
        open("Facturas")
        type("Buscar por número, código o cliente", "1004")
        gone("Factura N° 1001")
        waitText("Total Neto: Bs 1.290,96")
        // The toggle changes only the currency in which the same invoice's total is shown.
        click("$")
        waitText("Total Neto: $ 27,29")
        click("Factura N° 1004")
        waitText("ART-019 - Papel higiénico")
        waitText("Cantidad: 12   Almacén: ALPT")
    }

    @Test
    fun cuentasPorCobrarLabelPendingInvoicesOnly() {
        open("Cuentas por Cobrar")
        // Each due-date label must appear on some row; scrolling reaches rows that are not
        // composed yet.
        listOf("Vigente", "Por vencer", "Vencida").forEach { scrollTo(it) }
        // This invoice is expected to be absent from the receivables list.
        rule.onNodeWithText("Factura N° 1007").assertDoesNotExist()
        click("$")
        waitText("Saldo: $ ", substring = true)
    }

    @Test
    fun pedidoRefusesAboveStockAndRegistersOnceWithItsWarehouseLines() {
        open("Pedidos")
        click("Minimercado San José, C.A.")
        type("Buscar artículo por código o descripción", "ART-001")
        click("ART-001 - Harina de maíz precocida")
        type("Cantidad", "107")
        click("Agregar al carrito")
        // The message gives the available stock, 106, which 107 exceeds.
        waitText("La cantidad supera el stock disponible (106).")
        rule.onNodeWithText("Cantidad").performTextReplacement("10")
        click("Agregar al carrito")
        waitText("Total: 524,00")
        scrollClick("Confirmar pedido")
        // The server refuses the order for this customer, and its message is shown.
        waitText("El cliente C006 está inactivo")
        scrollClick("Cambiar cliente")
        click("Abastos La Esperanza, C.A.")
        type("Buscar artículo por código o descripción", "ART-001")
        click("ART-001 - Harina de maíz precocida")
        type("Cantidad", "10")
        click("Agregar al carrito")
        waitText("Total: 524,00")
        // A double tap sends one order.
        rule.onNodeWithText("Confirmar pedido").performScrollTo().performTouchInput { click(); click() }
        waitText("registrado", substring = true)
        // The 10 ordered units come back split over two warehouses, 6 + 4.
        waitText("Almacén: ALPT   Cantidad: 6")
        waitText("Almacén: ALPTP   Cantidad: 4")
        scrollClick("Nuevo pedido")
        click("Abastos La Esperanza, C.A.")
        type("Buscar artículo por código o descripción", "ART-001")
        // A new order sees the stock lowered by the 10 registered: 106 - 10 = 96.
        waitText("Disponible: 96", substring = true)
    }
}
