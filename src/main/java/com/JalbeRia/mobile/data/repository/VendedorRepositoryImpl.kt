/*
 * Loads the seller list in one request capped at PaginatedResult.MAX_LIMIT rows and maps each row
 * to a domain Vendedor; errors travel in the Result returned by apiCall.
 */
package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.remote.apiCall
import com.JalbeRia.mobile.data.remote.bodyOrThrow
import com.JalbeRia.mobile.domain.model.PaginatedResult
import com.JalbeRia.mobile.domain.model.Vendedor
import com.JalbeRia.mobile.domain.repository.VendedorRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VendedorRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val apiConfigManager: ApiConfigManager
) : VendedorRepository {

    override suspend fun getVendedores(buscar: String?): Result<List<Vendedor>> = apiConfigManager.apiCall {
        // A blank or whitespace-only search is sent as null, so "  " becomes null. A null datos
        // yields an empty list instead of failing.
        apiService.getVendedores(buscar?.trim()?.ifEmpty { null }, PaginatedResult.MAX_LIMIT)
            .bodyOrThrow().datos.orEmpty().map { it.toDomain() }
    }
}
