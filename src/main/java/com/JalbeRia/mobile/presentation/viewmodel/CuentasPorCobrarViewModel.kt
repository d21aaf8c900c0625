/*
 * Holds the receivables screen state. One load asks the repository for invoices with no filter and
 * puts either the list or a user message into a single StateFlow that the screen observes. Loading
 * starts when the view model is created. loadIfNeeded retries it on entry, and a load already in
 * flight is never started twice.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JalbeRia.mobile.domain.model.Factura
import com.JalbeRia.mobile.domain.repository.FacturaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

data class CuentasPorCobrarUiState(
    val facturas: List<Factura> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val enDolares: Boolean = false
)

@HiltViewModel
class CuentasPorCobrarViewModel @Inject constructor(
    private val facturaRepository: FacturaRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(CuentasPorCobrarUiState())
    val uiState: StateFlow<CuentasPorCobrarUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null

    init {
        load()
    }

    /** Retries, on entry, a first load that ran before sign-in or failed. */
    fun loadIfNeeded() {
        val state = _uiState.value
        if (state.error != null || state.facturas.isEmpty()) load()
    }

    fun load() {
        // A call made while a load is still running is dropped rather than restarting it, so a
        // loadIfNeeded during the first load does nothing.
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            // The server already returns only balances above zero.
            val result = facturaRepository.getCuentasPorCobrar(null)
            // A failure keeps the earlier facturas and sets error. A success replaces the list,
            // and error stays null from the reset made when the load began.
            _uiState.update { s ->
                result.fold({ s.copy(isLoading = false, facturas = it) }, { s.copy(isLoading = false, error = userMessageOf(it)) })
            }
        }
    }

    /**
     * This only switches how amounts are shown; nothing is reloaded.
     */
    fun setEnDolares(enDolares: Boolean) {
        _uiState.update { it.copy(enDolares = enDolares) }
    }
}
