/*
 * Backs the sellers list. The query typed on screen feeds a debounced search against the
 * repository, and either the result or a user message lands in one StateFlow. Each search cancels
 * the one before it, so a quick run of keystrokes yields one request and only the latest answer is
 * shown. A first search runs as soon as the view model is created.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JalbeRia.mobile.domain.model.Vendedor
import com.JalbeRia.mobile.domain.repository.VendedorRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

data class VendedoresUiState(
    val query: String = "",
    val vendedores: List<Vendedor> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)

@HiltViewModel
class VendedoresViewModel @Inject constructor(
    private val vendedorRepository: VendedorRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(VendedoresUiState())
    val uiState: StateFlow<VendedoresUiState> = _uiState.asStateFlow()

    private var searchJob: Job? = null

    init {
        search(debounce = false)
    }

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        search(debounce = true)
    }

    /** Retries, on entry, a first load that ran before sign-in or failed. */
    fun loadIfNeeded() {
        val state = _uiState.value
        // Searches again after an error, or when nothing has loaded and no search is running; a
        // search that is already running is left to finish.
        if (state.error != null || (state.vendedores.isEmpty() && !state.isLoading)) search(debounce = false)
    }

    private fun search(debounce: Boolean) {
        // Cancelling first means an older, slower request can never finish after a newer one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            if (debounce) delay(SEARCH_DEBOUNCE_MS)
            _uiState.update { it.copy(isLoading = true, error = null) }
            val result = vendedorRepository.getVendedores(_uiState.value.query)
            // A search cancelled while it waited on the repository stops here instead of writing
            // an outdated list.
            ensureActive()
            _uiState.update { s ->
                result.fold({ s.copy(isLoading = false, vendedores = it) }, { s.copy(isLoading = false, error = userMessageOf(it)) })
            }
        }
    }
}
