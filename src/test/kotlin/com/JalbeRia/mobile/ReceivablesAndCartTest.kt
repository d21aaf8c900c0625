/*
 * Unit checks of domain rules without the UI. They cover due-date labels and dollar amounts on an
 * invoice, the receivables repository dropping non-positive balances, and the cart and order rules
 * of PedidosViewModel. Repositories are dynamic proxies whose calls either hang or return a fixed
 * answer. The order repository records what was sent and waits on a deferred, so the test controls
 * when sending ends.
 */
package com.JalbeRia.mobile

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.data.model.FacturaDto
import com.JalbeRia.mobile.data.model.PaginatedResponseDto
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.repository.FacturaRepositoryImpl
import com.JalbeRia.mobile.domain.model.*
import com.JalbeRia.mobile.domain.repository.*
import com.JalbeRia.mobile.presentation.viewmodel.PedidosViewModel
import java.lang.reflect.Proxy
import java.time.LocalDate
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ReceivablesAndCartTest {
    /** Every call suspends for ever (searches) or answers [answer]. */
    private inline fun <reified T> fake(crossinline answer: () -> Any = { COROUTINE_SUSPENDED }) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> answer() } as T

    private val art = Articulo(coArt = "A1", artDes = "Tornillo", stockAct = 10.0, stockCom = 3.0, precVta1 = 2.0)
    /**
     * Holds registrarPedido open so confirmarPedido can be called again while the first send is
     * still in flight.
     */
    private val gate = CompletableDeferred<Unit>()
    private val sent = mutableListOf<Map<String, Double>>()
    private val vm = PedidosViewModel(fake<ClienteRepository>(), fake<ArticuloRepository>(), object : PedidoRepository {
        override suspend fun registrarPedido(coCli: String, cantidades: Map<String, Double>, comentario: String?) =
            Result.success(PedidoRegistrado("P1", emptyList())).also { sent += cantidades; gate.await() }
    })

    @Test
    fun receivableLabelsAndDollarAmounts() {
        val hoy = LocalDate.of(2025, 3, 10)
        fun factura(dias: Long) = Factura("F", "C", "Ana", hoy, hoy.plusDays(dias), 100.0, 100.0, 40.0)
        // 4 days left gives Vigente, 3 and 0 give Por vencer, and one day past due gives Vencida.
        assertEquals(
            listOf("Vigente", "Por vencer", "Por vencer", "Vencida"),
            listOf(4L, 3L, 0L, -1L).map { factura(it).estadoVencimiento(hoy).label }
        )
        // In dollars the 100 comes out as 2.5; in Bs it stays 100.
        assertEquals(2.5, factura(0).monto(100.0, true), 1e-9)
        assertEquals(100.0, factura(0).monto(100.0, false), 1e-9)
    }

    @Test
    fun cuentasPorCobrarKeepsOnlyPositiveBalances() {
        val datos = listOf(0.01, 0.0, -5.0).mapIndexed { i, saldo -> FacturaDto(factNum = "F$i", saldo = saldo) }
        // Every API call answers with one page whose balances are 0.01, 0.0 and -5.0, so only the
        // first, F0, may remain.
        val api = fake<JalbeRiaApiService> { Response.success(PaginatedResponseDto(datos = datos)) }
        val repo = FacturaRepositoryImpl(api, ApiConfigManager(RuntimeEnvironment.getApplication()))
        assertEquals(listOf("F0"), runBlocking { repo.getCuentasPorCobrar(null) }.getOrThrow().map { it.factNum })
    }

    @Test
    fun cartNeverHoldsMoreThanAvailableStock() {
        assertTrue(vm.addToCart(art, 4.0))
        // With 4 in the cart, 4 more is refused for stock and 0 for not being above zero; each
        // time the line stays at 4 and the message says why.
        for ((cantidad, why) in listOf(4.0 to "stock", 0.0 to "cero")) {
            assertFalse(vm.addToCart(art, cantidad))
            assertEquals(listOf(4.0), vm.uiState.value.carrito.map { it.cantidad })
            assertTrue(vm.uiState.value.message!!.contains(why))
        }
        // 3 more is accepted and raises the same line to 7 instead of adding a second line.
        assertTrue(vm.addToCart(art, 3.0))
        assertEquals(listOf(7.0), vm.uiState.value.carrito.map { it.cantidad })
    }

    @Test
    fun confirmingTwiceSendsOneOrder() {
        vm.selectCliente(Cliente("C1", "Ana", "J1", "", "", 0.0, true, "", 0.0, ""))
        vm.addToCart(art, 5.0)
        vm.confirmarPedido()
        // The second call finds isSending already set and returns without sending.
        vm.confirmarPedido()
        gate.complete(Unit)
        // Runs the resumed send on the main looper so its success reaches the state.
        idleMainLooper()
        // Once pedidoRegistrado is set, the order is closed, so this call is refused too.
        vm.confirmarPedido()
        idleMainLooper()
        assertEquals("P1", vm.uiState.value.pedidoRegistrado?.factNum)
        // Exactly one order reached the repository, with the cart's single line of 5.
        assertEquals(listOf(mapOf("A1" to 5.0)), sent)
    }
}
