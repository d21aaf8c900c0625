/*
 * Drives the invoice list and its detail from one StateFlow. Typing stores the query and restarts
 * a debounced search. Each new search cancels the previous one, so only the latest query's answer
 * reaches the list. Opening an invoice first shows its list row, then replaces it with the full
 * invoice from a separate detail call, which has its own job, loading flag and error field.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JalbeRia.mobile.domain.model.Factura
import com.JalbeRia.mobile.domain.repository.FacturaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

data class FacturasUiState(
    val query: String = "",
    val facturas: List<Factura> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    /** Amounts stay in Bs; this only chooses how they are shown. */
    val enDolares: Boolean = false,
    val selectedFactura: Factura? = null,
    val isLoadingDetail: Boolean = false,
    val detailError: String? = null
)

@HiltViewModel
class FacturasViewModel @Inject constructor(
    private val facturaRepository: FacturaRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(FacturasUiState())
    val uiState: StateFlow<FacturasUiState> = _uiState.asStateFlow()

    private var searchJob: Job? = null
    private var detailJob: Job? = null

    init {
        search(debounce = false)
    }

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        search(debounce = true)
    }

    fun setEnDolares(enDolares: Boolean) {
        _uiState.update { it.copy(enDolares = enDolares) }
    }

    /** Retries, on entry, a first load that ran before sign-in or failed. */
    fun loadIfNeeded() {
        val state = _uiState.value
        // An empty list while a search is still running is left alone, because search would cancel
        // and restart that search.
        if (state.error != null || (state.facturas.isEmpty() && !state.isLoading)) search(debounce = false)
    }

    private fun search(debounce: Boolean) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // A keystroke during this delay cancels the job, so for a quick burst of typing only
            // the last query reaches the repository.
            if (debounce) delay(SEARCH_DEBOUNCE_MS)
            _uiState.update { it.copy(isLoading = true, error = null) }
            // The query is read after the delay, so whatever was typed up to that moment is what
            // gets searched.
            val result = facturaRepository.getFacturas(_uiState.value.query)
            // This throws if the job was cancelled while the call ran, so a superseded search
            // never overwrites the newer one's state.
            ensureActive()
            _uiState.update { s ->
                result.fold({ s.copy(isLoading = false, facturas = it) }, { s.copy(isLoading = false, error = userMessageOf(it)) })
            }
        }
    }

    fun loadFactura(factNum: String) {
        detailJob?.cancel()
        // The list row gives the header at once; the lines come with the detail call.
        val fromList = _uiState.value.facturas.firstOrNull { it.factNum == factNum }
        // selectedFactura is null here when the number is not in the current list, and any earlier
        // detailError is cleared.
        _uiState.update { it.copy(selectedFactura = fromList, isLoadingDetail = true, detailError = null) }
        detailJob = viewModelScope.launch {
            val result = facturaRepository.getFactura(factNum)
            ensureActive()
            _uiState.update { s ->
                result.fold({ s.copy(selectedFactura = it, isLoadingDetail = false) }, { s.copy(isLoadingDetail = false, detailError = userMessageOf(it)) })
            }
        }
    }
}
