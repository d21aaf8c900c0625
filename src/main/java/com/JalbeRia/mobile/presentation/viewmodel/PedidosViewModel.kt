package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JalbeRia.mobile.domain.model.Articulo
import com.JalbeRia.mobile.domain.model.Cliente
import com.JalbeRia.mobile.domain.model.PedidoRegistrado
import com.JalbeRia.mobile.domain.repository.ArticuloRepository
import com.JalbeRia.mobile.domain.repository.ClienteRepository
import com.JalbeRia.mobile.domain.repository.PedidoRepository
import com.JalbeRia.mobile.presentation.components.formatCantidad
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

data class PedidoLinea(val articulo: Articulo, val cantidad: Double) {
    val subtotal: BigDecimal get() = articulo.precVta1Decimal.multiply(BigDecimal.valueOf(cantidad))
}

data class PedidosUiState(
    val clienteQuery: String = "",
    val clientes: List<Cliente> = emptyList(),
    val cliente: Cliente? = null,
    val articuloQuery: String = "",
    val articulos: List<Articulo> = emptyList(),
    val isSearching: Boolean = false,
    val searchError: String? = null,
    /** One line per article: adding it again raises its quantity. */
    val carrito: List<PedidoLinea> = emptyList(),
    val comentario: String = "",
    val isSending: Boolean = false,
    /** Why the cart refused a quantity, or why the server refused the order. */
    val message: String? = null,
    val pedidoRegistrado: PedidoRegistrado? = null
) {
    val total: BigDecimal
        get() = carrito.fold(BigDecimal.ZERO) { acc, linea -> acc + linea.subtotal }.setScale(2, RoundingMode.HALF_UP)

    /** Sending or sent: the order can no longer change. */
    val isClosed: Boolean get() = isSending || pedidoRegistrado != null
}

@HiltViewModel
class PedidosViewModel @Inject constructor(
    private val clienteRepository: ClienteRepository,
    private val articuloRepository: ArticuloRepository,
    private val pedidoRepository: PedidoRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(PedidosUiState())
    val uiState: StateFlow<PedidosUiState> = _uiState.asStateFlow()

    // Only one step is on screen at a time, so customer and article searches share a job.
    private var searchJob: Job? = null

    /** Lists the customers on entry while step 1 has none yet. */
    fun loadIfNeeded() {
        val state = _uiState.value
        if (state.cliente == null && state.clientes.isEmpty() && searchJob?.isActive != true) search(debounce = false)
    }

    fun onClienteQueryChange(query: String) {
        _uiState.update { it.copy(clienteQuery = query) }
        search(debounce = true)
    }

    fun selectCliente(cliente: Cliente) {
        _uiState.update { it.copy(cliente = cliente, message = null) }
        search(debounce = false)
    }

    fun onArticuloQueryChange(query: String) {
        _uiState.update { it.copy(articuloQuery = query) }
        search(debounce = true)
    }

    /** Searches customers in step 1 and articles once a customer is chosen. */
    private fun search(debounce: Boolean) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            if (debounce) delay(SEARCH_DEBOUNCE_MS)
            _uiState.update { it.copy(isSearching = true, searchError = null) }
            val state = _uiState.value
            if (state.cliente == null) {
                val result = clienteRepository.getClientes(state.clienteQuery)
                ensureActive()
                _uiState.update { s ->
                    result.fold({ s.copy(isSearching = false, clientes = it) }, { s.copy(isSearching = false, searchError = userMessageOf(it)) })
                }
            } else {
                val result = articuloRepository.getArticulos(state.articuloQuery, 1, 20)
                ensureActive()
                _uiState.update { s ->
                    result.fold({ s.copy(isSearching = false, articulos = it.datos) }, { s.copy(isSearching = false, searchError = userMessageOf(it)) })
                }
            }
        }
    }

    /**
     * Refuses, leaving the cart as it was, a quantity <= 0 or one that together with what the cart
     * already holds of the article exceeds its available stock. Returns whether it was added.
     */
    fun addToCart(articulo: Articulo, cantidad: Double): Boolean {
        val state = _uiState.value
        if (state.isClosed) return false
        val enCarrito = state.carrito.firstOrNull { it.articulo.coArt == articulo.coArt }?.cantidad ?: 0.0
        val refusal = when {
            cantidad.isNaN() || cantidad <= 0.0 -> "La cantidad debe ser mayor a cero."
            enCarrito + cantidad > articulo.disponible ->
                "La cantidad supera el stock disponible (${formatCantidad(articulo.disponible)})."
            else -> null
        }
        if (refusal != null) {
            _uiState.update { it.copy(message = refusal) }
            return false
        }
        val linea = PedidoLinea(articulo, enCarrito + cantidad)
        _uiState.update { s ->
            // An article already in the cart keeps its place.
            val carrito = if (enCarrito > 0.0) s.carrito.map { if (it.articulo.coArt == articulo.coArt) linea else it } else s.carrito + linea
            s.copy(carrito = carrito, message = null)
        }
        return true
    }

    fun removeFromCart(coArt: String) {
        if (_uiState.value.isClosed) return
        _uiState.update { s -> s.copy(carrito = s.carrito.filterNot { it.articulo.coArt == coArt }) }
    }

    fun onComentarioChange(comentario: String) {
        _uiState.update { it.copy(comentario = comentario) }
    }

    fun confirmarPedido() {
        val state = _uiState.value
        val cliente = state.cliente
        // isSending is set before the coroutine starts, so a second tap is refused at once and the
        // server never gets the order twice.
        if (state.isClosed || cliente == null || state.carrito.isEmpty()) return
        _uiState.update { it.copy(isSending = true, message = null) }
        val cantidades = state.carrito.associate { it.articulo.coArt to it.cantidad }
        viewModelScope.launch {
            val result = pedidoRepository.registrarPedido(cliente.coCli, cantidades, state.comentario)
            _uiState.update { s ->
                result.fold({ s.copy(isSending = false, pedidoRegistrado = it) }, { s.copy(isSending = false, message = userMessageOf(it)) })
            }
        }
    }

    /** Clears everything for the next order and lists the customers again. */
    fun nuevoPedido() {
        if (_uiState.value.isSending) return
        _uiState.value = PedidosUiState()
        search(debounce = false)
    }
}
