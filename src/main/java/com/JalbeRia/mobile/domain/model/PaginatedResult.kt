package com.JalbeRia.mobile.domain.model

data class PaginatedResult<T>(
    val estado: String,
    val buscar: String,
    val pagina: Int,
    val limite: Int,
    val totalRegistros: Int,
    val totalPaginas: Int,
    val haySiguiente: Boolean,
    val hayAnterior: Boolean,
    val total: Int,
    val datos: List<T>,
    val executionTimeMs: Long
) {
    companion object {
        const val MAX_LIMIT = 100

        /** The server pages at most [MAX_LIMIT] rows; anything below 1 asks for one row. */
        fun clampLimit(limite: Int): Int = limite.coerceIn(1, MAX_LIMIT)
    }
}
