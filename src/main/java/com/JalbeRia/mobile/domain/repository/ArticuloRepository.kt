/*
 * Article access: a paged search, a fetch of one article's detail by code, and a non-suspending
 * lookup by code that may return null.
 */
package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.Articulo
import com.JalbeRia.mobile.domain.model.PaginatedResult

interface ArticuloRepository {
    suspend fun getArticulos(buscar: String?, pagina: Int, limite: Int): Result<PaginatedResult<Articulo>>
    suspend fun getArticuloDetail(coArt: String): Result<Articulo>
    fun getCachedArticuloByCode(coArt: String): Articulo?
}
