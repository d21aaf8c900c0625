/*
 * Holds the article list with its search and paging, plus the detail of one chosen article, all
 * exposed as a single ArticulosUiState flow. Searches and next pages share loadJob, so at most one
 * list request writes at a time. The detail uses its own detailJob and never blocks the list. Each
 * coroutine calls ensureActive after the repository returns, so a cancelled request leaves the
 * state untouched.
 */
package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JalbeRia.mobile.domain.model.Articulo
import com.JalbeRia.mobile.domain.model.PaginatedResult
import com.JalbeRia.mobile.domain.repository.ArticuloRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

data class ArticulosUiState(
    val query: String = "",
    val articulos: List<Articulo> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    /** The last page received; null before the first one. */
    val lastPage: PaginatedResult<Articulo>? = null,
    val selectedArticulo: Articulo? = null,
    val isLoadingDetail: Boolean = false,
    val detailError: String? = null
)

@HiltViewModel
class ArticulosViewModel @Inject constructor(
    private val articuloRepository: ArticuloRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ArticulosUiState())
    val uiState: StateFlow<ArticulosUiState> = _uiState.asStateFlow()

    // One job for the first page and the next ones: a new search cancels a page still coming for
    // the old query, and any running load makes loadNextPage wait.
    private var loadJob: Job? = null
    private var detailJob: Job? = null

    init {
        // The first page loads as soon as the view model exists, with no debounce.
        search(debounce = false)
    }

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        search(debounce = true)
    }

    /** Retries, on entry, a first load that ran before sign-in or failed. */
    fun loadIfNeeded() {
        // Retries only when the list is empty and no load or debounce is running, so it never
        // cancels a request already in flight.
        if (_uiState.value.articulos.isEmpty() && loadJob?.isActive != true) search(debounce = false)
    }

    private fun search(debounce: Boolean) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            if (debounce) delay(SEARCH_DEBOUNCE_MS)
            // isLoadingMore is cleared here because a new search cancels any running next-page
            // job, which would otherwise never reset it.
            _uiState.update { it.copy(isLoading = true, isLoadingMore = false, error = null) }
            val result = articuloRepository.getArticulos(_uiState.value.query, 1, PAGE_SIZE)
            ensureActive()
            // A failed search empties the list and drops lastPage, so loadNextPage refuses until a
            // search succeeds. A failed next page, by contrast, keeps what was already loaded.
            _uiState.update { s ->
                result.fold(
                    { s.copy(isLoading = false, articulos = it.datos, lastPage = it) },
                    { s.copy(isLoading = false, articulos = emptyList(), lastPage = null, error = userMessageOf(it)) }
                )
            }
        }
    }

    fun loadNextPage() {
        val state = _uiState.value
        val last = state.lastPage
        // Nothing loads while a search, its debounce or another page is running, before the first
        // page, or after the last one. For example, lastPage.pagina 2 with haySiguiente true
        // requests page 3.
        if (loadJob?.isActive == true || last == null || !last.haySiguiente) return
        val nextPage = last.pagina + 1
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true, error = null) }
            // Uses the query captured when the call was made, so the new page matches the list it
            // extends.
            val result = articuloRepository.getArticulos(state.query, nextPage, PAGE_SIZE)
            ensureActive()
            _uiState.update { s ->
                result.fold(
                    { s.copy(isLoadingMore = false, articulos = s.articulos + it.datos, lastPage = it) },
                    { s.copy(isLoadingMore = false, error = userMessageOf(it)) }
                )
            }
        }
    }

    fun loadDetail(coArt: String) {
        detailJob?.cancel()
        // What is already known shows at once; the detail call adds the warehouses.
        val known = articuloRepository.getCachedArticuloByCode(coArt)
            ?: _uiState.value.articulos.firstOrNull { it.coArt == coArt }
        // The old detail error is cleared, and the known record, which may be null, shows while
        // isLoadingDetail is true. The cache is checked before the current list.
        _uiState.update { it.copy(selectedArticulo = known, isLoadingDetail = true, detailError = null) }
        detailJob = viewModelScope.launch {
            val result = articuloRepository.getArticuloDetail(coArt)
            ensureActive()
            _uiState.update { s ->
                result.fold({ s.copy(selectedArticulo = it, isLoadingDetail = false) }, { s.copy(isLoadingDetail = false, detailError = userMessageOf(it)) })
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
