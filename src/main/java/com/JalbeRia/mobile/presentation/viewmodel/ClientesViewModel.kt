package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JalbeRia.mobile.core.NetworkErrorMapper
import com.JalbeRia.mobile.domain.model.Cliente
import com.JalbeRia.mobile.domain.repository.ClienteRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

/** Pause after the last keystroke before searching, so typing a name sends one request. */
internal const val SEARCH_DEBOUNCE_MS = 300L

internal fun userMessageOf(error: Throwable): String = NetworkErrorMapper.map(error).userMessage

data class ClientesUiState(
    val query: String = "",
    val clientes: List<Cliente> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val selectedCliente: Cliente? = null,
    val isLoadingDetail: Boolean = false,
    val detailError: String? = null
)

@HiltViewModel
class ClientesViewModel @Inject constructor(
    private val clienteRepository: ClienteRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ClientesUiState())
    val uiState: StateFlow<ClientesUiState> = _uiState.asStateFlow()

    private var searchJob: Job? = null
    private var detailJob: Job? = null

    init {
        search(debounce = false)
    }

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        search(debounce = true)
    }

    /**
     * The view model is created with the navigation graph, possibly before sign-in, so its first
     * load may have failed; the screen calls this on entry to retry.
     */
    fun loadIfNeeded() {
        val state = _uiState.value
        if (state.error != null || (state.clientes.isEmpty() && !state.isLoading)) search(debounce = false)
    }

    private fun search(debounce: Boolean) {
        // Only the latest query may write its result.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            if (debounce) delay(SEARCH_DEBOUNCE_MS)
            _uiState.update { it.copy(isLoading = true, error = null) }
            val result = clienteRepository.getClientes(_uiState.value.query)
            // A repository using runCatching reports our own cancellation as a failure.
            ensureActive()
            _uiState.update { s ->
                result.fold({ s.copy(isLoading = false, clientes = it) }, { s.copy(isLoading = false, error = userMessageOf(it)) })
            }
        }
    }

    fun loadCliente(coCli: String) {
        detailJob?.cancel()
        // The list row shows at once while the full record arrives.
        val fromList = _uiState.value.clientes.firstOrNull { it.coCli == coCli }
        _uiState.update { it.copy(selectedCliente = fromList, isLoadingDetail = true, detailError = null) }
        detailJob = viewModelScope.launch {
            val result = clienteRepository.getCliente(coCli)
            ensureActive()
            _uiState.update { s ->
                result.fold({ s.copy(selectedCliente = it, isLoadingDetail = false) }, { s.copy(isLoadingDetail = false, detailError = userMessageOf(it)) })
            }
        }
    }
}
